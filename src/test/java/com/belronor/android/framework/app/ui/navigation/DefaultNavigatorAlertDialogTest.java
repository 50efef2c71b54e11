/*
 * Shows an alert dialog through a DefaultNavigator in a plain FragmentActivity. The alert builder
 * is made by DialogBuildersFactory with the activity, the navigator and the dialog id, and it is
 * registered with the navigator under that same id. The test checks the message and the buttons,
 * clicks the positive button, and confirms that its listener ran once and that the navigator no
 * longer holds the dialog.
 */
package com.belronor.android.framework.app.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The navigator of a single-screen activity shows an alert dialog its screen registered; a button
 * of the dialog runs its listener and takes the dialog down through the navigator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DefaultNavigatorAlertDialogTest {

    @Test
    public void alertButtonRunsItsListenerAndDismissesTheDialogThroughTheNavigator() {
        // setup takes the activity through create, start and resume, so dialog transactions can be
        // committed right away.
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final DefaultNavigator navigator = new DefaultNavigator(activity);
        final AtomicInteger retries = new AtomicInteger();

        // The navigator and the dialog id go into the builder, which lets a button click dismiss
        // this dialog through that navigator.
        final AlertDialogFragmentBuilder builder =
                DialogBuildersFactory.createAlertDialogFragmentBuilder(activity, navigator, 10003);
        builder.setMessage("No weather");
        builder.setPositiveButton("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries.incrementAndGet();
            }
        });
        // 10003 must match the id given to the factory above; 1021 is the third argument of the
        // registration.
        navigator.addDialogBuilder(builder, 10003, 1021);

        navigator.showDialog(10003);
        // The show transaction has to run before the dialog and its views exist to be inspected.
        activity.getSupportFragmentManager().executePendingTransactions();
        final AlertDialogFragment dialog = navigator.getDialog(10003).asAlertDialogFragment();
        final TextView message = (TextView) dialog.getDialog()
                .findViewById(R.id.wsi_alert_dialog_fragment_content_message_text);
        assertEquals("No weather", message.getText().toString());
        // Only a positive button was set, so the negative one must be hidden rather than shown
        // empty.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        final Button retry = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Retry", retry.getText().toString());
        // The click both counts the retry and, after pending transactions run, takes the dialog
        // off: getDialog returns null and the fragment is no longer added.
        retry.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals(1, retries.get());
        assertNull(navigator.getDialog(10003));
        assertFalse(dialog.isAdded());
    }
}
