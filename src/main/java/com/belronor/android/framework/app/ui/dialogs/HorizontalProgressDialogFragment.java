/*
 * A progress dialog fragment that differs from its parent only in the layout resource returned by
 * getLayout.
 */
package com.belronor.android.framework.app.ui.dialogs;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.ui.navigation.Navigator;

public class HorizontalProgressDialogFragment extends ProgressDialogFragment {

    HorizontalProgressDialogFragment(Navigator navigator, int id) {
        super(navigator, id);
    }

    @Override
    protected int getLayout() {
        return R.layout.wsi_progress_dialog_fragment_horizontal;
    }

}
