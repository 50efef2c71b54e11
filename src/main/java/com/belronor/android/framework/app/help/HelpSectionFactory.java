/*
 * Static factory that returns the package-private section classes only as their public interfaces.
 * The private constructor prevents instantiation.
 */
package com.belronor.android.framework.app.help;

public class HelpSectionFactory {

    private HelpSectionFactory() {

    }

    public static CustomViewHelpSection createCustromViewHelpSection(final int sectionNameResID, final int viewResID) {

        return new CustomViewHelpSectionImpl(sectionNameResID, viewResID);
    }

    public static HTMLHelpSection createHTMLHelpSection(final int sectionNameResID, final String sectionContentURL) {

        return new HTMLHelpSectionImpl(sectionNameResID, sectionContentURL);
    }
}
