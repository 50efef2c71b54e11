/*
 * Help section holding a title resource ID and a view resource ID. It answers true to the
 * custom-view check and returns itself from the custom-view cast.
 */
package com.belronor.android.framework.app.help;

class CustomViewHelpSectionImpl extends AbstractHelpSection implements CustomViewHelpSection {

    private final int mViewResID;

    CustomViewHelpSectionImpl(final int sectionNameResID, final int viewResID) {
        super(sectionNameResID);

        mViewResID = viewResID;
    }

    @Override
    public final int getViewResID() {

        return mViewResID;
    }

    @Override
    public boolean isCustomViewHelpSection() {

        return true;
    }

    @Override
    public CustomViewHelpSection asCustomViewHelpSection() {

        return this;
    }
}
