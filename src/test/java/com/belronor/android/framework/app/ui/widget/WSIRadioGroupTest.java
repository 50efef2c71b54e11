/*
 * These tests check that WSIRadioGroup takes its children from an ArrayAdapter. getViewIndex maps
 * a checked button's view id back to the position of its item. UnitsAdapter makes one RadioButton
 * per item and checks the button whose text equals the current item. The test sets the adapter,
 * then a listener, then clicks a button and reads the indices the listener reports.
 */
package com.belronor.android.framework.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The group's buttons come from its adapter in the adapter's order, the one the adapter gives
 * checked is checked, and a checked button leads back to its item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WSIRadioGroupTest {

    /**
     * Each getView call builds a new RadioButton, ignoring convertView. Whether a button starts
     * checked is decided only by comparing its text with mCurrent.
     */
    private static class UnitsAdapter extends ArrayAdapter<String> {

        private final String mCurrent;

        UnitsAdapter(Context context, List<String> units, String current) {
            super(context, 0, units);
            mCurrent = current;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RadioButton button = new RadioButton(getContext());
            button.setText(getItem(position));
            // equals is called on the item, so a null item would throw here.
            button.setChecked(getItem(position).equals(mCurrent));
            return button;
        }
    }

    @Test
    public void checkedButtonLeadsBackToItsItem() {
        final Context context = RuntimeEnvironment.getApplication();
        final List<String> units = Arrays.asList("feet", "meters", "fathoms");
        final WSIRadioGroup group = new WSIRadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);

        // The listener is attached only after the adapter has checked "meters". That is why the
        // initial check is never reported, and reported stays empty until the click.
        group.setAdapter(new UnitsAdapter(context, units, "meters"));
        final List<Integer> reported = new ArrayList<Integer>();
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The listener receives a view id, not a position; getViewIndex turns it into the
                // child index, for example 2 for "fathoms".
                reported.add(((WSIRadioGroup) radioGroup).getViewIndex(checkedId));
            }
        });

        assertEquals(3, group.getChildCount());
        assertEquals("fathoms", ((RadioButton) group.getChildAt(2)).getText().toString());
        // "meters" sits at position 1, so the checked button's id maps back to 1.
        assertEquals(1, group.getViewIndex(group.getCheckedRadioButtonId()));
        assertTrue(reported.isEmpty());

        ((RadioButton) group.getChildAt(2)).performClick();
        // Clicking the third child checks it, and exactly one change is reported: index 2.
        assertEquals(Arrays.asList(2), reported);
        // An id that belongs to no child, such as View.NO_ID, maps to -1.
        assertEquals(-1, group.getViewIndex(View.NO_ID));
    }
}
