/*
 * Help section holding a title resource ID and a content URL. It answers true to the HTML check
 * and returns itself from the HTML cast, while the custom-view pair keeps the base defaults.
 */
package com.belronor.android.framework.app.help;

class HTMLHelpSectionImpl extends AbstractHelpSection implements HTMLHelpSection {

    private final String mSectionContentURL;

    HTMLHelpSectionImpl(final int sectionNameResID, final String sectionContentURL) {
        super(sectionNameResID);

        mSectionContentURL = sectionContentURL;
    }

    @Override
    public final String getSectionContentURL() {

        return mSectionContentURL;
    }

    @Override
    public boolean isHTMLHelpSection() {

        return true;
    }

    @Override
    public HTMLHelpSection asHTMLHelpSection() {

        return this;
    }
}
