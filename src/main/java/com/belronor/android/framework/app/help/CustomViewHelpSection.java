/*
 * Help section kind whose content is a view layout resource ID.
 */
package com.belronor.android.framework.app.help;

public interface CustomViewHelpSection extends HelpSection {

    int getViewResID();
}
