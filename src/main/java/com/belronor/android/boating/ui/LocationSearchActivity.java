/*
 * Lets the user search for a place by name and pick one result to add to the app's saved
 * locations. The search button, the Enter key and the search key all end in searchLocations. That
 * method starts a LocationSearchTask, which queries the location search provider off the UI thread
 * behind a progress dialog and then fills the list with the matches. Tapping a match stores it and
 * closes the screen. In first-run mode the match also replaces the home location and the result
 * code is 2002. The mVirtualKeyboardOn flag is shared by every listener and decides whether a
 * touch or back press only hides the keyboard.
 */
package com.belronor.android.boating.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.navigation.DefaultNavigator;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.LocationSearchEditText;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.intellicast.R;

import java.util.List;

public class LocationSearchActivity extends BoatingAppFragmentActivity {

    /**
     * Boolean intent extra key; onStart reads it on every start and, when true, switches the
     * screen into first-run mode.
     */
    public static final String FIRST_RUN_LOCATION_SELECT = "first_run_location_select";

    /**
     * Milliseconds that postDelayed waits before RaiseVirtualKeyboard runs, used only when the
     * screen starts with an empty result list.
     */
    static final int VIRTUAL_KEYBOARD_SHOW_DELAY = 300;
    private Toast mNoLocationFoundToast;
    private ListView mLocationListView;
    private ListAdapter mEmptyLocationListAdapter;
    private LocationSearchEditText mSearchBox;
    private ImageButton mSearchButton;
    private BoatingApp mBoatingApp;
    /**
     * Tracks whether the keyboard is believed to be open; it is set by showVirtualKeyboard and
     * search-box clicks, cleared by hideVirtualKeyboard, and not read back from the input method.
     */
    private boolean mVirtualKeyboardOn;

    /**
     * Query of the last search started; an equal query does not start a new task, and an empty
     * result sets this back to null so the same text can be retried.
     */
    private String mLastRequestString;
    private InputMethodManager mInputManager;
    private LocationSearchTask mLocationSearchTask;
    private boolean mStartScreenMode = false;

    /**
     * Sets the analytics raw name only the first time, then returns the same shared constant that
     * onResume reports as the opened page.
     */
    IApplicationScreenDetails getScreenDetails() {
        if (!ApplicationScreenDetails.LOCATION_SEARCH.isScreenRawNameSet()) {
            ApplicationScreenDetails.LOCATION_SEARCH.setScreenRawName("Location Search");
        }
        return ApplicationScreenDetails.LOCATION_SEARCH;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_right_quick, R.anim.empty_animation);
        // With this key mode, keys that nothing else handles start a local search, which the
        // startSearch override below turns into showing the keyboard.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mBoatingApp = (BoatingApp) getApplication();
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View back = findViewById(R.id.location_search_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        mSearchButton = (ImageButton) findViewById(R.id.location_search_button);
        if (mSearchButton != null) {
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchLocations();
                }
            });
        }

        mLocationListView = (ListView) findViewById(R.id.new_location_list);
        // While the keyboard flag is on, every touch on the list is consumed, so no scroll or item
        // click happens, and the finger-up event hides the keyboard; when it is off the listener
        // returns false and the list handles the touch itself.
        mLocationListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (mVirtualKeyboardOn) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hideVirtualKeyboard();
                    }
                } else {
                    result = false;
                }
                return result;
            }
        });
        mLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the adapter of Location results; a null item skips the storing
                // but still reaches finish below.
                Location location = (Location) mLocationListView.getItemAtPosition(position);
                if (location != null) {
                    final LocationManager locationManager = mBoatingApp.getDataLayerAccessor()
                            .getLocationManager();
                    locationManager.addLocation(location);
                    // First-run path: if an old home exists with a different id (compared ignoring
                    // case), it is deleted before the new one becomes home, and the caller
                    // receives result code 2002 instead of a gamification action.
                    if (mStartScreenMode) {
                        final Location homeLocaiton = locationManager.getHomeLocation();
                        //remove old home if new id is different
                        if (homeLocaiton != null && !location.getId().equalsIgnoreCase(homeLocaiton.getId())) {
                            locationManager.deleteStationaryLocation(homeLocaiton);
                        }
                        locationManager.setHomeLocation(location);
                        setResult(2002);
                    } else {
                        mBoatingApp.getGamificationProvider().onAction(WSIGamificationAction.ADDING_A_LOCATION);
                    }
                }
                finish();

            }
        });

        // Must run before setSearchBox, which decides between raising and hiding the keyboard by
        // whether this adapter is empty.
        initiallySetLocationSearchList();

        final boolean isInLandscapeMode = (getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // In landscape the separate hint view is hidden and the hint text moves into the box
        // itself.
        setSearchBox(isInLandscapeMode);
    }

    @Override
    public int getScreenId() {
        return 1016;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.location_search_view;
    }

    @Override
    protected void initDialogBuilders() {
        // Registers the progress dialog under id 10006 for this screen;
        // showProgressIndicatorDialog and hideProgressIndicator use the same id.
        mNavigator.addDialogBuilder(createProgressIndicatorDialogBuilder(),
                10006, getScreenId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBoatingApp.getAnalyticsProvider().onStartSession(this);

        mStartScreenMode = getIntent().getBooleanExtra(FIRST_RUN_LOCATION_SELECT, false);

        if (mStartScreenMode) {
            initFirstApplicationRunMode();
        }
    }

    private void initFirstApplicationRunMode() {
        View backBtn = findViewById(R.id.location_search_back);
        // Only the on-screen back view is hidden; the hardware back key still goes through
        // onBackPressed.
        backBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBoatingApp.getAnalyticsProvider().onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBoatingApp.getAnalyticsProvider().onPageOpen(getScreenDetails());
    }

    @Override
    protected void onPause() {
        // The exit animation is set before super.onPause, as this screen slides out to the right.
        overridePendingTransition(R.anim.empty_animation, R.anim.slide_out_to_right_quick);
        super.onPause();
    }

    private void initiallySetLocationSearchList() {
        // Restored state is used only when it is a Pair of a String query and a ListAdapter;
        // anything else, including null, falls back to the empty adapter.
        final Object lastStateObject = getLastNonConfigurationInstance();
        Pair<?, ?> pair = null;
        boolean savedDataIsCorrect = false;

        if (null != lastStateObject && lastStateObject instanceof Pair) {
            pair = (Pair<?, ?>) lastStateObject;
            savedDataIsCorrect = ((null != pair) && (pair.first instanceof String) && (pair.second instanceof ListAdapter));
        }

        if (savedDataIsCorrect) {
            mLastRequestString = (String) pair.first;
            final ListAdapter locationSearchListAdapter = (ListAdapter) pair.second;
            setListAdapter(locationSearchListAdapter);
        } else {
            setListAdapter(getEmptyLocationListAdapter());
        }
    }

    ListAdapter getEmptyLocationListAdapter() {
        // Created once and reused; an ArrayAdapter with no items, so isEmpty is true, which the
        // back-key and focus logic rely on.
        if (null == mEmptyLocationListAdapter) {
            mEmptyLocationListAdapter = (ListAdapter) (new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.location_search_screen_list_item));
        }
        return mEmptyLocationListAdapter;
    }

    private void setSearchBox(boolean isInLandscapeMode) {
        mSearchBox = (LocationSearchEditText) findViewById(R.id.location_search_box);
        if (null != mSearchBox) {
            if (isInLandscapeMode) {
                TextView searchHint = (TextView) findViewById(R.id.location_search_hint);
                if (null != searchHint) {
                    searchHint.setVisibility(View.GONE);
                }
                mSearchBox.setHint(R.string.location_search_label);
            }
            mSearchBox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean keyCodeConsumed = true;
                    // Enter on key-up is routed through the search button click so it follows the
                    // same path as a tap; key-down and other keys are not consumed.
                    if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.getAction()
                            && null != mSearchButton) {
                        mSearchButton.performClick();
                    } else {
                        keyCodeConsumed = false;
                    }
                    return keyCodeConsumed;
                }
            });
            mSearchBox.setOnKeyPreImeListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back before the keyboard handles it: with no results the screen closes at
                    // once, otherwise an open keyboard is hidden first and the press is consumed;
                    // in all other cases back falls through to normal handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (mLocationListView.getAdapter().isEmpty()) {
                            onBackPressed();
                            return true;
                        }
                        if (mVirtualKeyboardOn) {
                            hideVirtualKeyboard();
                            return true;
                        }
                    }
                    return false;
                }
            });
            mSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        hideVirtualKeyboard();
                    }

                }
            });
            mSearchBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // enable the Vitual Keyboard Flag in all events
                    mVirtualKeyboardOn = true;
                }
            });
            // Put focus into it only when starting with empty location list
            if (isListAdapterEmpty()) {
                // An empty list gets the keyboard raised after the delay; restored results keep it
                // hidden so the list stays visible.
                mSearchBox.postDelayed(new RaiseVirtualKeyboard(), VIRTUAL_KEYBOARD_SHOW_DELAY);
            } else {
                hideVirtualKeyboard();
            }
        }
    }

    private synchronized void setListAdapter(ListAdapter listAdapter) {
        mLocationListView.setAdapter(listAdapter);
    }

    private synchronized boolean isListAdapterEmpty() {
        return mLocationListView.getAdapter().isEmpty();
    }

    /**
     * Empty text only opens the keyboard. Text equal to the last query starts no task: the
     * keyboard shows if the list is empty and hides if not. New text is recorded, any running task
     * is cancelled, and a new task starts behind the progress dialog. For example, searching "ab"
     * twice in a row runs the provider once.
     */
    private synchronized void searchLocations() {
        final String searchString;
        if (mSearchBox != null) {
            searchString = mSearchBox.getText().toString();
        } else {
            searchString = null;
        }
        if (searchString == null || "".equals(searchString)) {
            showVirtualKeyboard();
        } else if (searchString.equals(mLastRequestString)) {
            // Same word, no reason to do it again
            if (isListAdapterEmpty()) {
                showVirtualKeyboard();
            } else {
                hideVirtualKeyboard();
            }
        } else {
            mLastRequestString = searchString;
            hideVirtualKeyboard();

            cancelLocationSearchTaskIfRunning();
            showProgressIndicatorDialog();

            mLocationSearchTask = new LocationSearchTask();
            mLocationSearchTask.execute(searchString);
        }
    }

    private void cancelLocationSearchTaskIfRunning() {
        // isFinished is set only at the end of onPostExecute, so a task is cancelled only while it
        // is still pending or running.
        if (mLocationSearchTask != null && !mLocationSearchTask.isFinished()) {
            mLocationSearchTask.cancel(true);
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (mVirtualKeyboardOn) {
            searchLocations();
        } else {
            showVirtualKeyboard();
        }
        return false;
    }

    private void showVirtualKeyboard() {
        if (null != mSearchBox && null != mInputManager) {
            mSearchBox.requestFocus();
            mInputManager.showSoftInput(mSearchBox, 0);
            mVirtualKeyboardOn = true;
        }
    }

    private void hideVirtualKeyboard() {
        if (null != mSearchBox && null != mInputManager) {
            mInputManager.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
            mVirtualKeyboardOn = false;
        }
    }

    private synchronized void showProgressIndicatorDialog() {
        mNavigator.showDialog(10006);
    }

    private DialogFragmentBuilder createProgressIndicatorDialogBuilder() {
        final ProgressDialogFragmentBuilder builder =
                DialogBuildersFactory.createProgressDialogFragmentBuilder(mBoatingApp,
                        mNavigator, 10006);
        builder.setMessage(R.string.location_search_progress_mes);
        builder.setCancelable(true);
        return builder;
    }

    private synchronized void hideProgressIndicator() {
        mNavigator.dismissDialog(10006);
    }


    @Override
    public void onBackPressed() {
        // The keyboard is hidden before super finishes the activity.
        if (mVirtualKeyboardOn) {
            hideVirtualKeyboard();
        }
        super.onBackPressed();
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        // Ignores the query arguments and shows the keyboard on this screen's own search box
        // instead of system search UI.
        showVirtualKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending search so its result is not applied after the activity is destroyed.
        cancelLocationSearchTaskIfRunning();
    }

    @Override
    protected Navigator createNavigator() {
        return new DefaultNavigator(this);
    }

    class RaiseVirtualKeyboard implements Runnable {
        @Override
        public void run() {
            showVirtualKeyboard();
        }
    }

    /**
     * Turns one query string into a list of Location matches, or null when the search fails or is
     * cancelled.
     */
    class LocationSearchTask extends AsyncTask<String, Void, List<Location>> {

        private boolean isFinished;

        @Override
        protected List<Location> doInBackground(String... params) {
            List<Location> locations = null;

            // A task cancelled before it starts skips the provider call and returns null.
            if (!isDismissed()) {
                try {
                    locations = mBoatingApp.getLocationSearchProvider()
                            .searchLocation(params[0], getSettingsManager());
                } catch (ConnectionException ce) {
                    // Connection and parse failures are logged and leave locations null, which
                    // onPostExecute treats the same as no matches.
                    Log.e(mTag, ce.toString());
                } catch (XmlParseException xpe) {
                    Log.e(mTag, xpe.toString());
                }
            }
            return locations;
        }

        @Override
        protected void onPostExecute(List<Location> locations) {
            if (!isDismissed()) {
                // A non-empty list gets a fresh adapter; null or empty shows the shared empty
                // adapter, a reused centered toast and the keyboard.
                if (null != locations && !locations.isEmpty()) {
                    ListAdapter listAdapter = new ArrayAdapter<Location>(getApplicationContext(),
                            R.layout.location_search_screen_list_item, locations);
                    setListAdapter(listAdapter);
                } else {
                    setListAdapter(getEmptyLocationListAdapter());
                    if (mNoLocationFoundToast == null) {
                        mNoLocationFoundToast = Toast.makeText(LocationSearchActivity.this,
                                R.string.cannot_found_location_mes, Toast.LENGTH_SHORT);
                        mNoLocationFoundToast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    mNoLocationFoundToast.show();
                    showVirtualKeyboard();
                    // allow the same query to be searched again
                    mLastRequestString = null;
                }
            }
            // The progress dialog is dismissed and the task marked finished even when it was
            // dismissed, so the dialog does not stay up.
            hideProgressIndicator();
            isFinished = true;
        }

        boolean isDismissed() {
            // cancel(true) also interrupts the worker thread, so either signal counts as
            // dismissed.
            return isCancelled() || Thread.currentThread().isInterrupted();
        }

        public boolean isFinished() {
            return isFinished;
        }
    }
}
