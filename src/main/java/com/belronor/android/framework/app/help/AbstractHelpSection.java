/*
 * Base for help sections that stores the title resource ID. Both type checks default to false, and
 * the matching casts throw. Each subclass overrides one check-and-cast pair.
 */
package com.belronor.android.framework.app.help;

abstract class AbstractHelpSection implements HelpSection {

    private final int mSectionNameResID;

    AbstractHelpSection(final int sectionNameResID) {

        mSectionNameResID = sectionNameResID;
    }

    @Override
    public final int getSectionNameResID() {

        return mSectionNameResID;
    }

    @Override
    public boolean isHTMLHelpSection() {

        return false;
    }

    @Override
    public HTMLHelpSection asHTMLHelpSection() {

        // Callers should check isHTMLHelpSection first, because this default throws for any
        // non-HTML section.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCustomViewHelpSection() {

        return false;
    }

    @Override
    public CustomViewHelpSection asCustomViewHelpSection() {

        throw new UnsupportedOperationException();
    }
}
