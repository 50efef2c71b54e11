/*
 * Fills the help screen with three HTML sections, Help, About and Terms of use, each built by
 * HelpSectionFactory from a header string resource and a file name. Only the Help file can be
 * replaced by the tab's URL parameter.
 */
package com.belronor.android.boating.ui.fragment;

import android.text.TextUtils;

import com.belronor.android.framework.app.help.HelpSectionFactory;
import com.belronor.android.framework.app.ui.fragment.AbstractHelpFragment;
import com.belronor.android.intellicast.R;

import java.util.Map;

/**
 * Help tab (6) of the boating app: the help, about and terms of use sections, each an HTML page.
 * The help page is the one the tab's URL parameter names, or the bundled one when it names none.
 */
public class BoatingHelpFragment extends AbstractHelpFragment {

    @Override
    protected void initHelpSectionsConfiguration(Map<String, String> helpSectionsInfo) {
        // A null parameter map or a missing key gives null, which falls through to the bundled
        // file below.
        String helpUrl = (helpSectionsInfo == null) ? null
                : helpSectionsInfo.get(getString(R.string.tab_params_url_key));
        // An empty URL is treated as missing, so the bundled help file is used.
        if (TextUtils.isEmpty(helpUrl)) {
            helpUrl = getString(com.belronor.android.framework.app.R.string.help_file);
        }

        // Sections are added in this order; the About and Terms of use files always come from
        // resources.
        addHelpSection(HELP, HelpSectionFactory.createHTMLHelpSection(
                com.belronor.android.framework.app.R.string.help_screen_header, helpUrl));
        addHelpSection(ABOUT, HelpSectionFactory.createHTMLHelpSection(
                com.belronor.android.framework.app.R.string.help_screen_header_about,
                getString(R.string.about_file)));
        addHelpSection(TERMS_OF_USE, HelpSectionFactory.createHTMLHelpSection(
                com.belronor.android.framework.app.R.string.help_screen_header_termsuse,
                getString(R.string.terms_of_use_file)));
    }
}
