/*
 * Edits the nickname (alias) of one saved location. onCreate looks up the location by the id
 * passed under "location_id_key" and finishes at once if none matches; otherwise it puts the
 * current alias into the edit field and shows the location's long description. Done saves the
 * field text through LocationManager.setLocationAlias; cancel saves nothing. Both hide the
 * keyboard and finish. EditLocationFieldController wraps the text field and its clear button.
 */
package com.belronor.android.boating.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.intellicast.R;

public class LocationNicknameActivity extends Activity {

	private BoatingApp mBoatingApp;
	
	private Location mLocation;
	private LocationManager mLocationManager;

	private EditLocationFieldController mEditLocationControl;
	

	/** Get the current screen details */
	IApplicationScreenDetails getScreenDetails() {
	    if(!ApplicationScreenDetails.LOCATION_NICKNAME.isScreenRawNameSet()) {
	        ApplicationScreenDetails.LOCATION_NICKNAME.setScreenRawName("Location Nickname");
	    }
		return ApplicationScreenDetails.LOCATION_NICKNAME;
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.slide_in_from_right_quick, R.anim.empty_animation);
		
		setContentView(R.layout.location_nickname_view);

		mBoatingApp = (BoatingApp) getApplication();

		mLocationManager = mBoatingApp.getDataLayerAccessor().getLocationManager();
		// Expects the id extra put by LocationActivity.startEditNicknameLocationActivity; an
		// intent with no extras makes getExtras() return null.
		mLocation = mLocationManager.getLocation(getIntent().getExtras().getString("location_id_key"));

		if (mLocation == null) {
			// An unknown id closes the screen before any field or button is wired.
			finish();
		} else {
			mEditLocationControl = new EditLocationFieldController(findViewById(R.id.location_item_edit_field_holder));
			mEditLocationControl.setText(mLocation.getAlias());
			
			TextView locationName = (TextView)findViewById(R.id.location_nickname_location_name);		
			locationName.setText(mLocation.getLongDescription(false));
			
			initDoneBtn();
			initCancelBtn();

		}
	}

	private void initCancelBtn() {
		View cancel = findViewById(R.id.location_nickname_view_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				hideSoftKeyboard(v);
				finish();
			}
		});
	}

	private void initDoneBtn() {
		View done = findViewById(R.id.location_nickname_view_done);

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard(v);
				// The text is passed as typed, so an empty field sends an empty alias to
				// setLocationAlias.
				final String newAlias = mEditLocationControl.getText();
				mLocationManager.setLocationAlias(mLocation, newAlias);
				finish();				
			}
		});
	}
	
	
	
	@Override
	protected void onPause() {
		// Slides out to the right, mirroring the slide-in set in onCreate.
		overridePendingTransition(0, R.anim.slide_out_to_right_quick);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mBoatingApp.getAnalyticsProvider().onPageOpen(getScreenDetails());
	}
	@Override
	protected void onStart() {
		super.onStart();
		mBoatingApp.getAnalyticsProvider().onStartSession(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		mBoatingApp.getAnalyticsProvider().onEndSession(this);
	}

	private static boolean hideSoftKeyboard(View v) {
		InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return mgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Clearing the field only empties the text; nothing is stored until done is pressed.
	 */
	private class EditLocationFieldController {
		private EditText mEditText;
		private ImageButton mClearTextButton;

		public EditLocationFieldController(final View editLocationFieldHolder) {
			mEditText = (EditText) editLocationFieldHolder.findViewById(R.id.location_item_edit_field);
			mClearTextButton = (ImageButton) editLocationFieldHolder.findViewById(R.id.location_item_edit_field_clear_btn);
			mClearTextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mEditText.setText("");
				}
			});
		}

		public String getText() {
			return mEditText.getText().toString();
		}

		public void setText(String text) {
			mEditText.setText(text);
		}
	}

}
