/*
 * Inflates the zoom_controls layout into this LinearLayout and finds its zoom in and zoom out
 * images. Their clicks become calls on an optional callback, which is supplied later through
 * setZoomCallback.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belronor.android.framework.R;

class WSIMapZoomControlsView extends LinearLayout {

    private WSIMapZoomCallback mZoomCallback;

    interface WSIMapZoomCallback {
	void zoomIn();

	void zoomOut();
    }

    WSIMapZoomControlsView(Context context) {
	super(context);
	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	li.inflate(R.layout.zoom_controls, this);
	ImageView zoomInBtn = (ImageView) findViewById(R.id.zoom_in_btn);
	ImageView zoomOutBtn = (ImageView) findViewById(R.id.zoom_out_btn);
	zoomInBtn.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// A click that comes before any callback is set, or after null is set, is ignored rather
		// than failing.
		if (mZoomCallback != null) {
		    mZoomCallback.zoomIn();
		}
	    }
	});
	zoomOutBtn.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mZoomCallback != null) {
		    mZoomCallback.zoomOut();
		}
	    }
	});
    }

    /**
     * Replaces any earlier callback. Both click listeners read the field at click time, so the new
     * callback takes effect on the next tap.
     */
    void setZoomCallback(WSIMapZoomCallback zoomCallback) {
	mZoomCallback = zoomCallback;
    }

}
