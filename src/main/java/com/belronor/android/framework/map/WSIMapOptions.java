/*
 * Wraps GoogleMapOptions behind a fluent builder whose setters delegate and return this,
 * converting map types through WSIMapType in both directions. Both non-parcel constructors turn
 * off rotate and tilt gestures, zoom controls and the compass. An instance crosses a Parcel by
 * writing only the wrapped options.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;

public final class WSIMapOptions implements Parcelable{

    private GoogleMapOptions
    mGoogleMapOptions;

    public WSIMapOptions(){
        this(new GoogleMapOptions());
    }

    /**
     * Applied after createFromAttributes too, so these four settings are off even if layout
     * attributes enabled them; the compass can be turned back on through compassEnabled, the other
     * three have no setter here.
     */
    private WSIMapOptions(GoogleMapOptions googleMapOptions) {
        mGoogleMapOptions = googleMapOptions;

        mGoogleMapOptions.rotateGesturesEnabled(false);
        mGoogleMapOptions.tiltGesturesEnabled(false);
        mGoogleMapOptions.zoomControlsEnabled(false);
        mGoogleMapOptions.compassEnabled(false);
    }

    public static WSIMapOptions createFromAttributes(Context context, AttributeSet attrs){
        WSIMapOptions options = new WSIMapOptions(GoogleMapOptions.createFromAttributes(context, attrs));

        return options;
    }

    public WSIMapOptions camera (CameraPosition camera){
        mGoogleMapOptions.camera(camera);
        return this;
    }

    public WSIMapOptions compassEnabled (boolean enabled){
        mGoogleMapOptions.compassEnabled(enabled);
        return this;
    }

    public WSIMapOptions mapType (WSIMapType mapType){
        mGoogleMapOptions.mapType(mapType.getGoogleMapViewType());
        return this;
    }

    public WSIMapOptions scrollGesturesEnabled (boolean enabled){
        mGoogleMapOptions.scrollGesturesEnabled(enabled);
        return this;
    }

    public WSIMapOptions zOrderOnTop (boolean zOrderOnTop){
        mGoogleMapOptions.zOrderOnTop(zOrderOnTop);
        return this;
    }

    public WSIMapOptions zoomGesturesEnabled (boolean enabled){
        mGoogleMapOptions.zoomGesturesEnabled(enabled);
        return this;
    }

    public CameraPosition getCamera(){
        return mGoogleMapOptions.getCamera();
    }

    public WSIMapType getMapType(){
        return WSIMapType.fromGoogleMapViewType(mGoogleMapOptions.getMapType());
    }

    public Boolean getScrollGesturesEnabled(){
        return mGoogleMapOptions.getScrollGesturesEnabled();
    }

    public Boolean getZOrderOnTop(){
        return mGoogleMapOptions.getZOrderOnTop();
    }

    public Boolean getZoomGesturesEnabled(){
        return mGoogleMapOptions.getZoomGesturesEnabled();
    }

    /**
     * Returns the wrapped object itself, so changes made through it also change this instance.
     */
    GoogleMapOptions getGoogleMapOptions(){
        return mGoogleMapOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the wrapped options; the Parcel constructor reads them back using this class's
     * class loader.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mGoogleMapOptions, flags);
    }

    public static final Parcelable.Creator<WSIMapOptions> CREATOR
            = new Parcelable.Creator<WSIMapOptions>() {

        @Override
        public WSIMapOptions[] newArray(int size) {
            return new WSIMapOptions[size];
        }

        @Override
        public WSIMapOptions createFromParcel(Parcel in) {
            return new WSIMapOptions(in);
        }
    };

    /**
     * Restores the wrapped options exactly as written, without reapplying the four disabled
     * settings from the other constructor.
     */
    private WSIMapOptions(Parcel in) {
        mGoogleMapOptions = in.readParcelable(getClass().getClassLoader());
    }
}
