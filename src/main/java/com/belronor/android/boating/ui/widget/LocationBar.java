/*
 * Shows the device's current location as the text of a button inside the inflated location_bar
 * layout, and "searching" text while no location is known. It gets the LocationManager from the
 * hosting context. It listens for location changes while attached to a window, and it also reads
 * the location again each time the window becomes visible.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belronor.android.framework.app.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.intellicast.R;

public class LocationBar extends RelativeLayout implements CurrentLocationChangeListener {

    private LocationManager mLocationManager;

    private Button mCurrentLocationBtn;

    public LocationBar(Context context) {
        super(context, null);
        init();
    }

    public LocationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes to the inner button rather than to this layout, so only taps on the
        // button trigger it.
        mCurrentLocationBtn.setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // This registration is paired with the unregister call in onDetachedFromWindow, so
            // change callbacks arrive only while the bar is attached.
            mLocationManager.registerCurrentLocationChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLocationManager.unregisterCurrentLocationChangeListener(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (!isInEditMode() && visibility == View.VISIBLE) {
            // Reads the location straight from the manager so the label is current as soon as the
            // window is shown, without waiting for the next change callback.
            update(mLocationManager.getCurrentLocation());
        }
    }

    @Override
    public void onCurrentLocationChanged(Location location) {
        update(location);
    }

    private void init() {
        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.location_bar, this);
        if (!isInEditMode()) {
            // The context must implement WSIAppComponentsProvider, or this cast throws
            // ClassCastException; the layout editor preview skips this block.
            WSIAppComponentsProvider componentsProviders = (WSIAppComponentsProvider) context;
            mLocationManager = componentsProviders.getLocationManager();
            mCurrentLocationBtn = (Button) findViewById(R.id.current_location_btn);
        }
    }

    private void update(Location currentLocation) {
        // A null location means none is known yet, so the button shows the searching text.
        if (currentLocation == null) {
            mCurrentLocationBtn.setText(R.string.searching);
        } else {
            mCurrentLocationBtn.setText(currentLocation.getShortDescription());
        }
    }
}
