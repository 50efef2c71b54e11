/*
 * A progress dialog whose content layout is the spinner variant. All other behaviour comes from
 * ProgressDialogFragment.
 */
package com.belronor.android.framework.app.ui.dialogs;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.ui.navigation.Navigator;

public class SpinnerProgressDialogFragment extends ProgressDialogFragment {

    SpinnerProgressDialogFragment(Navigator navigator, int id) {
        super(navigator, id);
    }

    @Override
    protected int getLayout() {
        return R.layout.wsi_progress_dialog_fragment_spinner;
    }
}
