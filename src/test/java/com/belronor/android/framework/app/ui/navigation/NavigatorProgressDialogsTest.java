/*
 * These Robolectric tests check progress dialogs that a navigator shows for a screen. setUp starts
 * a host activity and puts the navigator on screen 3. Each test then builds a dialog from
 * DialogBuildersFactory and passes it to show(). show() registers the builder, shows the dialog
 * and hands back the fragment that the navigator holds. The tests then inspect its views. Every
 * step that changes fragments is followed by executePendingTransactions, so each assertion sees a
 * settled FragmentManager.
 */
package com.belronor.android.framework.app.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.HorizontalProgressDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragmentBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A progress dialog a screen registers with the navigator (as the location search does while it
 * searches) is shown with its message, as a spinner or, in another style, as a horizontal bar,
 * and its cancel button, once given a text, takes it down and tells its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NavigatorProgressDialogsTest {

    private AbstractNavigatorTest.HostActivity mActivity;
    private FragmentManager mFragmentManager;
    private AbstractNavigatorTest.ScreensNavigator mNavigator;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its FragmentManager can
        // commit transactions and show dialogs.
        mActivity = Robolectric.buildActivity(AbstractNavigatorTest.HostActivity.class).setup().get();
        mFragmentManager = mActivity.getSupportFragmentManager();
        mNavigator = new AbstractNavigatorTest.ScreensNavigator(mActivity);
        // The dialogs below are registered with screen 3. Executing the pending transactions right
        // away makes that screen's fragment current before any test adds a dialog to it.
        mNavigator.navigateTo(3, null);
        mFragmentManager.executePendingTransactions();
    }

    /**
     * The builder is registered under dialog id 10006 with screen 3 and then shown by id.
     * Executing the transactions makes the DialogFragment and its Dialog exist before getDialog()
     * is called.
     */
    private ProgressDialogFragment show(ProgressDialogFragmentBuilder builder) {
        mNavigator.addDialogBuilder(builder, 10006, 3);
        mNavigator.showDialog(10006);
        mFragmentManager.executePendingTransactions();
        return mNavigator.getDialog(10006).asProgressDialogFragment();
    }

    @Test
    public void progressDialogShowsItsMessageBesideASpinner() {
        final ProgressDialogFragment dialog = show(DialogBuildersFactory
                .createProgressDialogFragmentBuilder(mActivity, mNavigator, 10006).setMessage("Searching…"));

        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Searching…", dialog.getProgressMessageView().getText().toString());
        final ProgressBar bar = dialog.getProgressBar();
        // The default style is an indeterminate spinner: no progress value is ever set, and the
        // bar is still shown.
        assertTrue(bar.isIndeterminate());
        assertTrue(bar.isShown());
    }

    @Test
    public void horizontalProgressDialogsCancelButtonTakesItDownAndTellsItsListener() {
        // A one-element array lets the anonymous listener record the click, since it cannot assign
        // a captured local.
        final boolean[] cancelled = new boolean[1];
        final ProgressDialogFragment dialog = show(DialogBuildersFactory
                .createProgressDialogFragmentBuilder(mActivity, mNavigator, 10006)
                .setMessage("Loading")
                .setStyle(1)
                .setCancelBtn(android.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelled[0] = true;
                    }
                }));
        // setStyle(1) makes the navigator create a HorizontalProgressDialogFragment rather than
        // the plain ProgressDialogFragment.
        assertTrue(dialog instanceof HorizontalProgressDialogFragment);
        assertTrue(dialog.getProgressBar().isShown());
        assertEquals(mActivity.getString(android.R.string.cancel), dialog.getCancelBtn().getText().toString());

        dialog.getCancelBtn().performClick();
        // The dismissal that the click triggers is only committed here. Without this line the
        // navigator would still return the dialog under 10006.
        mFragmentManager.executePendingTransactions();

        assertTrue(cancelled[0]);
        assertNull(mNavigator.getDialog(10006));
    }
}
