package com.belronor.android.framework.app.ui.dialogs;

import android.content.Context;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * This is Factory class for instantiating new builders for DialogFragment of all types.<br><br>
 * Common methods of DialogFragment builders are returning DialogFragmentBuilder instance.
 * In addition, there are asXXXDialogFragmentBuilder and isXXXDialogFragmentBuilder for each DialogFragmentBuilder subtype
 * to allow client to safe cast to some subtype
 */
public class DialogBuildersFactory {

    /**
     * Private so the class cannot be instantiated; only the static factory methods are used.
     */
    private DialogBuildersFactory() {
        // should be used via static methods only
    }

    /**
     * Instantiate new AlertDialogFragment builder
     *
     * @param context   The context passed to the builder
     * @param navigator The navigator passed to the built dialog fragment
     * @param id        Dialog id
     * @return New instance of {@link AlertDialogFragmentBuilder} that could be used for further configuration and creating AlertDialogFragment
     */
    public static AlertDialogFragmentBuilder createAlertDialogFragmentBuilder(Context context,
                                                                              Navigator navigator, final int id) {
        // Each call returns a new builder, so settings are never shared between dialogs.
        return new AlertDialogFragmentBuilderImpl(context, navigator, id);
    }

    /**
     * Instantiate new ProgressDialogFragment builder
     *
     * @param context   The context passed to the builder
     * @param navigator The navigator passed to the built dialog fragment
     * @param id        Dialog id
     * @return New instance of {@link ProgressDialogFragmentBuilder} that could be used for further configuration and creating ProgressDialogFragment
     */
    public static ProgressDialogFragmentBuilder createProgressDialogFragmentBuilder(Context context,
                                                                                        Navigator navigator, final int id) {
        return new ProgressDialogFragmentBuilderImpl(context, navigator, id);
    }

    /**
     * Instantiate new ListDialogFragment builder
     *
     * @param context   The context passed to the builder
     * @param navigator The navigator passed to the built dialog fragment
     * @param id        Dialog id
     * @return New instance of {@link ListDialogFragmentBuilder} that could be used for further configuration and creating ListDialogFragment
     */
    public static ListDialogFragmentBuilder createListDialogFragmentBuilder(Context context,
                                                                            Navigator navigator, final int id) {
        return new ListDialogFragmentBuilderImpl(context, navigator, id);
    }

    /**
     * Instantiate new WarningDialogFragment builder
     *
     * @param context   The context passed to the builder
     * @param navigator The navigator passed to the built dialog fragment
     * @param id        Dialog id
     * @return New instance of {@link WarningDialogFragmentBuilder} that could be used for further configuration and creating WarningDialogFragment
     */
    public static WarningDialogFragmentBuilder createWarningDialogFragmentBuilder(Context context,
                                                                                  Navigator navigator,
                                                                                  final int id) {
        return new WarningDialogFragmentBuilderImpl(context, navigator, id);
    }

}
