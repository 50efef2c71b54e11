/*
 * Tests how a navigator picks, shows, dismisses and re-shows dialogs, using a stub dialog fragment
 * and a stub builder that counts its builds. The navigator is the ScreensNavigator and host
 * activity from AbstractNavigatorTest, with screen 3 on display. Builders are registered per
 * dialog id and per screen. showDialog builds from the builder of the screen on display, or else
 * from the builder registered last, and does not build again while the dialog is shown. Dialogs
 * are taken down and released before the state is saved, and are built again on the next start,
 * including one asked for while the activity was stopped.
 */
package com.belronor.android.framework.app.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.ListDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.ListDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.WSIDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.WarningDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.WarningDialogFragmentBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A navigator shows the dialog a screen registered under an id, from the builder of the screen on
 * display, keeps it until it is dismissed, and takes it down before the activity state is saved
 * to show it again on the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NavigatorDialogsTest {

    /**
     * A stub dialog: builtBy shows which builder made it, and released shows that the navigator
     * called release. Every type query answers false and every cast throws, so any path that
     * treats it as a specific dialog kind fails the test.
     */
    public static class TestDialog extends DialogFragment implements WSIDialogFragment {

        final String builtBy;
        boolean released;

        /**
         * Public no-argument constructor so the FragmentManager can recreate the fragment; a
         * recreated instance has a null builtBy.
         */
        public TestDialog() {
            this(null);
        }

        TestDialog(String builtBy) {
            this.builtBy = builtBy;
        }

        @Override
        public void release() {
            released = true;
        }

        @Override
        public int getExitAnimation() {
            return -1;
        }

        @Override
        public int getEnterAnimation() {
            return -1;
        }

        @Override
        public boolean isAlertDialogFragment() {
            return false;
        }

        @Override
        public AlertDialogFragment asAlertDialogFragment() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isProgressDialogFragment() {
            return false;
        }

        @Override
        public ProgressDialogFragment asProgressDialogFragment() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isListDialogFragment() {
            return false;
        }

        @Override
        public ListDialogFragment asListDialogFragment() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isWarningDialogFragment() {
            return false;
        }

        @Override
        public WarningDialogFragment asWarningDialogFragment() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A stub builder that counts build calls and stamps each dialog with its name. Every setter
     * ignores its argument and returns this, so chained calls still work.
     */
    static class TestBuilder implements DialogFragmentBuilder {

        private final String mName;
        int builds;

        TestBuilder(String name) {
            mName = name;
        }

        @Override
        public WSIDialogFragment build() {
            builds++;
            return new TestDialog(mName);
        }

        @Override
        public DialogFragmentBuilder setBackButtonListener(BackButtonListener listener) {
            return this;
        }

        @Override
        public DialogFragmentBuilder setOnDialogCanceledListener(OnDialogCanceledListener listener) {
            return this;
        }

        @Override
        public DialogFragmentBuilder setCancelable(boolean allow) {
            return this;
        }

        @Override
        public DialogFragmentBuilder setOnShowListener(DialogInterface.OnShowListener listener) {
            return this;
        }

        @Override
        public DialogFragmentBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            return this;
        }

        @Override
        public boolean isAlertDialogFragmentBuilder() {
            return false;
        }

        @Override
        public AlertDialogFragmentBuilder asAlertDialogFragmentBuilder() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isListDialogFragmentBuilder() {
            return false;
        }

        @Override
        public ListDialogFragmentBuilder asListDialogFragmentBuilder() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isProgressDialogFragmentBuilder() {
            return false;
        }

        @Override
        public ProgressDialogFragmentBuilder asProgressDialogFragmentBuilder() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isWarningDialogFragmentBuilder() {
            return false;
        }

        @Override
        public WarningDialogFragmentBuilder asWarningDialogFragmentBuilder() {
            throw new UnsupportedOperationException();
        }
    }

    private ActivityController<AbstractNavigatorTest.HostActivity> mController;
    private FragmentManager mFragmentManager;
    private AbstractNavigatorTest.ScreensNavigator mNavigator;

    @Before
    public void setUp() {
        mController = Robolectric.buildActivity(AbstractNavigatorTest.HostActivity.class).setup();
        mFragmentManager = mController.get().getSupportFragmentManager();
        mNavigator = new AbstractNavigatorTest.ScreensNavigator(mController.get());
        // Screen 3 is put on display first, because the tests pick builders by the screen on
        // display.
        mNavigator.navigateTo(3, null);
        mFragmentManager.executePendingTransactions();
    }

    private TestDialog shown(int dialogId) {
        return (TestDialog) mNavigator.getDialog(dialogId);
    }

    @Test
    public void dialogOfTheScreenOnDisplayIsShownUntilDismissed() {
        final TestBuilder forScreen3 = new TestBuilder("screen 3");
        mNavigator.addDialogBuilder(forScreen3, 10003, 3);
        // The same dialog id gets builders for screens 3 and 1; lookups are per screen, so screen
        // 2 has none.
        mNavigator.addDialogBuilder(new TestBuilder("screen 1"), 10003, 1);
        assertSame(forScreen3, mNavigator.getBuilder(10003, 3));
        assertNull(mNavigator.getBuilder(10003, 2));

        mNavigator.showDialog(10003);
        mFragmentManager.executePendingTransactions();
        final TestDialog dialog = shown(10003);
        assertEquals("screen 3", dialog.builtBy);
        assertTrue(dialog.isAdded());

        // shown already: not built again
        mNavigator.showDialog(10003);
        assertEquals(1, forScreen3.builds);

        mNavigator.dismissDialog(10003);
        mFragmentManager.executePendingTransactions();
        assertNull(mNavigator.getDialog(10003));
        assertFalse(dialog.isAdded());
        // Dismissing both removes the fragment and calls release on it.
        assertTrue(dialog.released);
    }

    @Test
    public void dialogWithoutABuilderForTheScreenComesFromTheBuilderRegisteredLast() {
        // Neither 10 nor 5 is the screen on display, so the builder registered last is the one
        // used.
        mNavigator.addDialogBuilder(new TestBuilder("first"), 10009, 10);
        mNavigator.addDialogBuilder(new TestBuilder("last"), 10009, 5);

        mNavigator.showDialog(10009);
        assertEquals("last", shown(10009).builtBy);

        // an id nothing registered shows nothing
        mNavigator.showDialog(10042);
        assertNull(mNavigator.getDialog(10042));
    }

    @Test
    public void dialogsAreTakenDownBeforeTheStateIsSavedAndShownAgainOnStart() {
        final TestBuilder builder = new TestBuilder("screen 3");
        mNavigator.addDialogBuilder(builder, 10017, 3);
        mNavigator.showDialog(10017);
        mFragmentManager.executePendingTransactions();
        final TestDialog before = shown(10017);

        // The navigator's pause and save hooks run before the activity saves its own state, which
        // is when the dialog must already be gone and released.
        mNavigator.onActivityPaused();
        final Bundle state = new Bundle();
        mNavigator.onSaveInstanceState(state);
        mController.pause().saveInstanceState(new Bundle()).stop();
        assertNull(mNavigator.getDialog(10017));
        assertTrue(before.released);

        // the activity comes back as a new one with a new navigator
        final AbstractNavigatorTest.ScreensNavigator restored =
                new AbstractNavigatorTest.ScreensNavigator(mController.get());
        restored.onRestoreInstanceState(state);
        // The builder is registered again on the new navigator before its start hook runs, so the
        // saved dialog can be built again.
        restored.addDialogBuilder(builder, 10017, 3);
        mController.start();
        restored.onActivityStarted();

        assertNotNull(restored.getDialog(10017));
        // Two builds: the original dialog and the one rebuilt on start.
        assertEquals(2, builder.builds);
    }

    @Test
    public void dialogAskedForWhileTheStateIsSavedIsShownOnTheNextStart() {
        mNavigator.addDialogBuilder(new TestBuilder("screen 3"), 10008, 3);
        mController.pause().saveInstanceState(new Bundle()).stop();

        // Asked for after the state was saved, the dialog is not shown at once.
        mNavigator.showDialog(10008);
        assertNull(mNavigator.getDialog(10008));

        mController.start();
        // Running the start hook after the activity restarts shows the dialog that was held.
        mNavigator.onActivityStarted();
        assertNotNull(mNavigator.getDialog(10008));
    }
}
