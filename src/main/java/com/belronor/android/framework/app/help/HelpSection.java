/*
 * Common view of a help section: a title resource plus paired type checks and casts.
 */
package com.belronor.android.framework.app.help;

public interface HelpSection {

    int getSectionNameResID();

    boolean isHTMLHelpSection();

    HTMLHelpSection asHTMLHelpSection();

    boolean isCustomViewHelpSection();

    CustomViewHelpSection asCustomViewHelpSection();
}
