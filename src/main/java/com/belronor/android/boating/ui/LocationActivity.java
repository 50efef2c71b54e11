/*
 * Lets the user choose, edit and delete saved locations on a full-screen list. onCreate wires the
 * header row and the add, edit and done buttons. Each onStart fills the home row and calls
 * setListAdapter, which builds a LocationAdapter that inflates one row per entry straight into the
 * locations_list container. The single mInteractionMode field is flipped by the edit and done
 * buttons, and each notifyDataSetChanged pass reads it to choose between set-as-home buttons and
 * delete/nickname controls. Choosing a location tells LocationManager which location is current,
 * sets RESULT_OK and finishes, while nickname editing goes to LocationNicknameActivity by location
 * id.
 */
package com.belronor.android.boating.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.location.LocationUtilities;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.DefaultNavigator;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.intellicast.R;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BoatingAppFragmentActivity {
    
    /**
     * Degrees the delete switcher icon turns; initSwitcherRotateAnimation rotates between 0 and
     * minus this value.
     */
    private static final int DELETE_BUTTON_SWITCHER_ANIMATION_ANGLE = 90;
    /**
     * Length of the switcher rotation in milliseconds, as RotateAnimation.setDuration expects.
     */
    private static final int DELETE_BUTTON_SWITCHER_ANIMATION_DURATION = 200;
    
    /**
     * In this mode rows show their set-as-home button, and tapping a row makes it the current
     * location.
     */
    private static final int INTERACTION_MODE_INITIAL = 0;
    /**
     * In this mode rows show delete and nickname controls, and tapping a row does nothing.
     */
    private static final int INTERACTION_MODE_EDIT = 1;
    
    /**
     * Header row for the home location; its text is set in onStart and updated by the set-as-home
     * buttons.
     */
    private TextView mHomeLocationItem;    
    private View mEditBtn;    
    
    /**
     * Made visible only when edit mode starts while a stationary location is home; the done button
     * hides it again.
     */
    private View mEditHomeLocationNickname;

    /**
     * Assigned at the end of onCreate; the listeners above read it only when clicked, which is
     * after onCreate returns.
     */
    private ViewGroup mLocationsList;
    /**
     * Replaced with a new adapter on every setListAdapter call, so each rebuild drops the old
     * rows.
     */
    private LocationAdapter mAdapter;
    private LayoutInflater mInflater;
    private int mInteractionMode = INTERACTION_MODE_INITIAL;
    private LocationManager mLocationManager;

    /**
     * The Activity's onCreate implementation
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Slides in from the bottom; onPause sets the matching slide out to the bottom.
        overridePendingTransition(R.anim.slide_int_from_bottom, R.anim.empty_animation);
                
        // Key presses the screen does not handle start a local search, which onSearchRequested and
        // startSearch send to LocationSearchActivity.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        mInflater = LayoutInflater.from(this);
        mLocationManager = mWsiApp.getDataLayerAccessor().getLocationManager();
        
        mEditHomeLocationNickname = findViewById(R.id.location_edit_nickname_home_location);

        mEditHomeLocationNickname.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getHomeLocation may return null; startEditNicknameLocationActivity then does
                // nothing.
                startEditNicknameLocationActivity(mLocationManager.getHomeLocation());
            }
        });
        
        mHomeLocationItem = (TextView) findViewById(R.id.curent_location_section_value_text);
        mHomeLocationItem.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // A stationary home is chosen only when one exists and mobile is not set as home;
                // with no home, or with mobile as home, the mobile location becomes current.
                if (!mLocationManager.isMobileLocationSetAsHome() && mLocationManager.getHomeLocation() != null) {
                    mLocationManager.setStationaryLocationAsCurrent(mLocationManager.getHomeLocation());
                } else {
                    mLocationManager.setMobileLocationAsCurrent();
                }
                // Sends the launching intent back with RESULT_OK so the caller learns the current
                // location changed.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        
        Button locationAdd = (Button) findViewById(R.id.locations_add);
        
        // When the layout has no add button, no listener is attached and the rest of setup goes
        // on.
        if (locationAdd != null) {
            locationAdd.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Hides the keyboard using the list's window token before the search screen
                    // opens.
                    hideSoftKeyboard(mLocationsList);
                    onSearchRequested();   
                }
            });
        }

        mEditBtn = findViewById(R.id.locations_edit);
        
        if (mEditBtn != null) {
            mEditBtn.setOnClickListener(new OnClickListener() {            
                @Override
                public void onClick(View v) {
                    final View editBtn = v;
                    // The edit button hides itself on each tap; only the done button makes it
                    // visible again.
                    editBtn.setVisibility(View.INVISIBLE);
                    hideSoftKeyboard(mLocationsList);
                    
                    switch (mInteractionMode) {
                        
                        case INTERACTION_MODE_INITIAL:
                            mInteractionMode = INTERACTION_MODE_EDIT;
                            
                            if (!mLocationManager.isMobileLocationSetAsHome()) {
                                mEditHomeLocationNickname.setVisibility(View.VISIBLE);
                            }
                            
                            // Re-runs initView on every row so each one swaps to the controls of
                            // the new mode.
                            mAdapter.notifyDataSetChanged();
                            break;
                        case INTERACTION_MODE_EDIT:
                            mInteractionMode = INTERACTION_MODE_INITIAL;
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            });
        }
        
        View done = findViewById(R.id.locations_done);
        
        if (done != null) {
            done.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mEditBtn.setVisibility(View.VISIBLE);
                    hideSoftKeyboard(mLocationsList);
                    // In initial mode done closes the screen; in edit mode it only leaves edit
                    // mode and restores the rows.
                    switch (mInteractionMode) {
                        
                        case INTERACTION_MODE_INITIAL:
                            finish();
                            break;
                        case INTERACTION_MODE_EDIT:
                            mInteractionMode = INTERACTION_MODE_INITIAL;
                            mEditHomeLocationNickname.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            });
        }
        
        mLocationsList = (ViewGroup) findViewById(R.id.locations_list);
              
    }
    
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.locations_list_view;
    }
    
    @Override
    protected Navigator createNavigator() {
        return new DefaultNavigator(this);
    }
    
    @Override
    public int getScreenId() {
        return 1020;
    }
    
    @Override
    protected void onPause() {
        // The exit animation is set before super.onPause so leaving the screen slides it out to
        // the bottom.
        overridePendingTransition(0, R.anim.slide_out_to_bottom); 
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        mWsiApp.getAnalyticsProvider().onStartSession(this);
        
        // The home row shows the generic current-location text when there is no home or mobile is
        // home, else the home's long description.
        if (mLocationManager.getHomeLocation() != null) {
            if (mLocationManager.isMobileLocationSetAsHome()) {
                mHomeLocationItem.setText(R.string.locations_current_location_item);
            } else {
                mHomeLocationItem.setText(mLocationManager.getHomeLocation().getLongDescription(true));
            }
        } else {
            mHomeLocationItem.setText(R.string.locations_current_location_item);
        }
                
        // Rebuilding on each onStart picks up locations added by the search screen or renamed by
        // the nickname screen.
        setListAdapter();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Closes the analytics session opened in onStart.
        mWsiApp.getAnalyticsProvider().onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWsiApp.getAnalyticsProvider().onPageOpen(getScreenDetails());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSearchRequested() {
        // Opens LocationSearchActivity itself and returns false, so the framework reports that no
        // system search was started.
        Intent i = new Intent(LocationActivity.this, LocationSearchActivity.class);
        startActivity(i);
        return false;
    }
     
    private void setListAdapter() {
        List<Location> locations;
        // Whether any location provider is on decides both whether the mobile row is listed and,
        // in the adapter, when a lone location may be deleted.
        boolean isMobileLocationUpdateEnabled = LocationUtilities.isAnyLocationProviderEnabled(this);
        
        if (isMobileLocationUpdateEnabled && !mLocationManager.isMobileLocationSetAsHome()) {
            locations = new ArrayList<Location>();
            // null entry stands for the mobile (current) location
            locations.add(null);
            locations.addAll(mLocationManager.getStationaryLocations());
        } else {
            locations = mLocationManager.getStationaryLocations();
        }     
        
        // The home location is dropped so it shows only in the header row; when getHomeLocation
        // returns null, List.remove(null) drops the first null entry, which is the mobile
        // placeholder if one was added.
        locations.remove(mLocationManager.getHomeLocation());
        // The provider flag becomes the adapter's mIncludeDeleteAction.
        mAdapter = new LocationAdapter(mLocationsList, locations, isMobileLocationUpdateEnabled);
    }
    
    
    @Override
    public void startSearch(String initialQuery,
                            boolean selectInitialQuery,
                            Bundle appSearchData,
                            boolean globalSearch) {
        // Any search request, including type-to-search, opens LocationSearchActivity; the query
        // and search arguments are ignored.
        Intent i = new Intent(LocationActivity.this, LocationSearchActivity.class); 
        startActivity(i);
    }
    
    
    /**
     * Sets the flipper's slide animations by which child is shown and returns a rotation for the
     * switcher icon that flips the flipper when it starts. Example: with child 0 shown, the icon
     * turns from 0 to -90, the new child slides in from the right and showNext runs; otherwise it
     * turns from -90 back to 0, slides from the left and showPrevious runs.
     */
    private Animation initSwitcherRotateAnimation(final ViewFlipper btnFlipper){
        final boolean showSecondView = btnFlipper.getDisplayedChild() == 0;
        int startAngle;
        int endAngle;
        if (showSecondView) {
            btnFlipper.setInAnimation(AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_in_from_right));
            btnFlipper.setOutAnimation(AnimationUtils.loadAnimation(mWsiApp, com.belronor.android.framework.R.anim.slide_out_to_left));
            startAngle = 0;
            endAngle = - DELETE_BUTTON_SWITCHER_ANIMATION_ANGLE;
        } else {
            btnFlipper.setInAnimation(AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_in_from_left));
            btnFlipper.setOutAnimation(AnimationUtils.loadAnimation(mWsiApp, R.anim.slide_out_to_right));
            startAngle = -DELETE_BUTTON_SWITCHER_ANIMATION_ANGLE;
            endAngle = 0;
        }
        // Both pivots are 0.5 relative to the icon itself, so it turns around its centre.
        Animation rotateAnimation = new RotateAnimation(
                       startAngle, 
                       endAngle,
                       Animation.RELATIVE_TO_SELF, 
                       0.5f,
                       Animation.RELATIVE_TO_SELF,
                       0.5f);
        rotateAnimation.setDuration(DELETE_BUTTON_SWITCHER_ANIMATION_DURATION);
        // Fill-after keeps the icon at its end angle, so it stays turned while the second child is
        // shown.
        rotateAnimation.setFillAfter(true);
               
        
        rotateAnimation.setAnimationListener(
                new AnimationListener(){
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        
                    }
                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    
                    }
                    
                    @Override
                    public void onAnimationStart(final Animation animation) {
                        // Flipping at the start of the rotation makes the slide and the turn play
                        // together.
                        if(showSecondView) {
                            btnFlipper.showNext();
                        } else {
                            btnFlipper.showPrevious();
                        }
                    }                    
            });
        return rotateAnimation; 
    }

    private void startEditNicknameLocationActivity(final Location location) {
        
        // A null location, such as a missing home, starts nothing.
        if (location != null) {
            Intent i = new Intent(LocationActivity.this, LocationNicknameActivity.class);
            // LocationNicknameActivity reads the id back under this same key.
            i.putExtra("location_id_key", location.getId());        
            startActivity(i);
        }
    }
    
    private static boolean hideSoftKeyboard(View v) {
        InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user forced it open.
        return mgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Not an Android Adapter: it inflates rows directly into a ViewGroup, and child i always
     * stands for mLocations.get(i), which notifyDataSetChanged and onLocationDeleted rely on.
     */
    private class LocationAdapter {

        private final List<Location> mLocations;
        private final ViewGroup mContainer;
        /**
         * Holds whether a location provider was on; initView uses it to decide whether a lone
         * stationary location may be deleted.
         */
        private boolean mIncludeDeleteAction;

        public LocationAdapter(final ViewGroup container, final List<Location> locations, final boolean isCurrentLocationEnabled) {

            this.mLocations = locations;
            this.mContainer = container;
            // Removes the previous adapter's rows so a rebuild does not add a second copy.
            container.removeAllViews();
            this.mIncludeDeleteAction = isCurrentLocationEnabled;
            initViews();
        }

        private void initViews() {

            for (int i = 0; i < mLocations.size(); i++) {

                Location location = mLocations.get(i);                
                // Inflated with no parent; the row gets its layout params when addView adds it.
                View view = mInflater.inflate(R.layout.locations_list_item, null);
                setOnClickItemListener(view, location, i);                
                initView(view, location);
                mContainer.addView(view);
            }
        }

        

        private void initView(View view, Location location) {
            
            boolean isCurrentLocation;
            boolean isDeleteActionEnabled = true;
            String text;
            
            if (location == null) {
                isCurrentLocation = true;       
            } else {
                isCurrentLocation = false;
            }
              
            if (!isCurrentLocation) {
                text = location.getLongDescription(true);
                
                // logically current location is always exists
                if (!mIncludeDeleteAction && 1 >= mLocations.size()) {
                    // Example: providers off and a single stationary location in the list gives 1
                    // >= 1, so its delete switcher is disabled; with providers on, the check
                    // short-circuits and delete stays enabled.
                    isDeleteActionEnabled = false;
                }
            } else {
                text = getString(R.string.locations_current_location_item);                
                // The mobile row can never be deleted.
                isDeleteActionEnabled = false;
            }
            
            
            TextView itemText = (TextView) view.findViewById(R.id.location_description);
            itemText.setText(text);
            
            Button setAsHomeButton = (Button) view.findViewById(R.id.location_set_home);
            setupSetAsHomeButtonAction(location, setAsHomeButton);
            
            ViewFlipper deleteNicknameBtnFlipper = (ViewFlipper) view.findViewById(R.id.location_delete_nickname_btn_flipper);
            ImageView deleteButtonSwitcher = (ImageView) view.findViewById(R.id.location_screen_delete_switcher);
            
            setupLocationDeleteAction(isDeleteActionEnabled, location, deleteNicknameBtnFlipper, deleteButtonSwitcher);
            // The mobile row shows a GPS icon where the switcher goes, and it stays visible in
            // both modes.
            if (isCurrentLocation) {                
                deleteButtonSwitcher.setVisibility(View.VISIBLE);
                deleteButtonSwitcher.setBackgroundResource(R.drawable.gps_location);
            }
            
            // The same method builds and refreshes rows, so every control's visibility is set anew
            // for the current mode.
            switch (LocationActivity.this.mInteractionMode) {
                case INTERACTION_MODE_INITIAL:
                    // Returns the flipper to its first child without animation so the next edit
                    // mode starts from the first child.
                    clearViewFlipper(deleteNicknameBtnFlipper);
                    deleteNicknameBtnFlipper.setVisibility(View.GONE);
                    if (!isCurrentLocation) {
                        deleteButtonSwitcher.setVisibility(View.GONE);
                    }
                    setAsHomeButton.setVisibility(View.VISIBLE);
                    break;
                case INTERACTION_MODE_EDIT:
                    if (!isCurrentLocation) {
                        deleteNicknameBtnFlipper.setVisibility(View.VISIBLE);
                        deleteButtonSwitcher.setVisibility(View.VISIBLE);
                    }
                    setAsHomeButton.setVisibility(View.GONE);
                    break;
            }
            
        }

        private void setOnClickItemListener(View item, final Location location, final int position) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    if (INTERACTION_MODE_EDIT != mInteractionMode) {
                        
                        // A null entry is taken as the mobile location only at index 0, where
                        // setListAdapter puts it.
                        if(location == null && position == 0){
                            mLocationManager.setMobileLocationAsCurrent();
                        } else {
                            mLocationManager.setStationaryLocationAsCurrent(location);
                        }
                        
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }
            });
        }
        
        /**
         * Re-applies initView to the existing rows by index instead of inflating new ones, so row
         * count and order must already match mLocations.
         */
        public void notifyDataSetChanged() {
            for (int i = 0; i < mLocations.size(); i++) {
                initView(mContainer.getChildAt(i), mLocations.get(i));
            }
        }

        private void setupSetAsHomeButtonAction(final Location location, Button homeLocationIndicatorView) {
            homeLocationIndicatorView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (location == null) {
                        // Passing null clears the stationary home, and the header falls back to
                        // the generic current-location text.
                        mLocationManager.setHomeLocation(null);
                        mHomeLocationItem.setText(R.string.locations_current_location_item);
                    } else {
                        // The header is updated only when setHomeLocation reports success.
                        if (mLocationManager.setHomeLocation(location)) {
                            mHomeLocationItem.setText(location.getLongDescription(true));
                        }
                    }
                    mWsiApp.getGamificationProvider().onAction(WSIGamificationAction.CHANGING_A_DEFAULT_LOCATION);
                    
                    // Leaves edit mode and rebuilds the list so the new home leaves the list and
                    // the previous home returns to it.
                    mInteractionMode = INTERACTION_MODE_INITIAL;
                    setListAdapter();
                }
            });
        }

        private void setupLocationDeleteAction(final boolean isDelActionEnabled, final Location location, final ViewFlipper btnFlipper,
                final ImageView deleteBtnSwitcher) {
            // Rows are reused on refresh, so the kept end angle of an earlier fill-after rotation
            // is cleared here.
            deleteBtnSwitcher.clearAnimation();
            btnFlipper.clearAnimation();
            
            if (location != null) {
                // The flag enables only the switcher; the delete button inside the flipper gets
                // its listener either way.
                deleteBtnSwitcher.setEnabled(isDelActionEnabled);
                deleteBtnSwitcher.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         deleteBtnSwitcher.startAnimation(initSwitcherRotateAnimation(btnFlipper));                    }
                 });
                
                this.initDeleteBtn(btnFlipper, location);
                this.initNicknameBtn(btnFlipper, location);
            }
            else {
                deleteBtnSwitcher.setEnabled(false);
            }
        }

        private void clearViewFlipper(final ViewFlipper btnFlipper) {
            // From child 1, showPrevious goes back to child 0; null animations make the jump
            // instant.
            if(btnFlipper.getDisplayedChild() != 0) {
                btnFlipper.setInAnimation(null);
                btnFlipper.setOutAnimation(null);
                btnFlipper.showPrevious();
           }
            
        }

        private void initDeleteBtn(final View container, final Location location) {
            Button deleteButton = (Button) container.findViewById(R.id.location_screen_delete_location_btn);
            LocationDeleteClickListener deleteListener = new LocationDeleteClickListener(location);
            deleteButton.setOnClickListener(deleteListener);
        }
        
        private void initNicknameBtn(final View container, final Location location) {
           View nicknameBtn = container.findViewById(R.id.location_edit_nickname);
           nicknameBtn.setOnClickListener(new OnClickListener() {
               
               @Override
               public void onClick(View v) {
                   startEditNicknameLocationActivity(location);
               }
            });
        }        

        private void onLocationDeleted(final Location location) {
            // The index is read before the list entry is removed, so view and entry leave together
            // and child i still matches entry i.
            mContainer.removeViewAt(mLocations.indexOf(location));
            mLocations.remove(location);
        }
        

        private final class LocationDeleteClickListener implements OnClickListener {
            private final Location mLocation;

            protected LocationDeleteClickListener(final Location location) {
                super();
                this.mLocation = location;
            }

            @Override
            public void onClick(final View v) {
                // The current location is read before the delete so it can be compared once the
                // delete is done.
                Location curLocation = mLocationManager.getCurrentLocation();
                onLocationDeleted(mLocation);
                // The row leaves the screen even if deleteStationaryLocation returns false; when
                // the deleted location was current, current is reset to null and RESULT_OK is set
                // without an intent.
                if (mLocationManager.deleteStationaryLocation(mLocation) && mLocation.equals(curLocation)) {
                    mLocationManager.setStationaryLocationAsCurrent(null);      
                    setResult(RESULT_OK);
                }
            }
        }
    }
    
    IApplicationScreenDetails getScreenDetails() {
        // The raw name is set on the shared LOCATIONS details object once, the first time it is
        // needed.
        if(!ApplicationScreenDetails.LOCATIONS.isScreenRawNameSet()) {
            ApplicationScreenDetails.LOCATIONS.setScreenRawName("Locations");
        }
        return ApplicationScreenDetails.LOCATIONS;
    }
}
