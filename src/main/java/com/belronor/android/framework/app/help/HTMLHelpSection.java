/*
 * Help section kind whose content is loaded from a URL string.
 */
package com.belronor.android.framework.app.help;

public interface HTMLHelpSection extends HelpSection {

    String getSectionContentURL();
}
