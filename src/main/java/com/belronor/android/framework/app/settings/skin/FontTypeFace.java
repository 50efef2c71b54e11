/*
 * Font styles mapped to android.graphics.Typeface style constants, parsed leniently from
 * configuration strings.
 */
package com.belronor.android.framework.app.settings.skin;

import android.graphics.Typeface;
import java.util.Locale;

public enum FontTypeFace {
    REGULAR(Typeface.NORMAL),
    ITALIC(Typeface.ITALIC),
    BOLD(Typeface.BOLD),
    BOLD_ITALIC(Typeface.BOLD_ITALIC),
    /**
     * UNDEFINED shares the NORMAL style with REGULAR, so text still renders upright while callers
     * can tell that no valid style was given.
     */
    UNDEFINED(Typeface.NORMAL);

    int type;

    FontTypeFace(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Matching ignores case, e.g. "bold_italic" gives BOLD_ITALIC; null or unknown text gives
     * UNDEFINED.
     */
    public static FontTypeFace getTypeFromString(final String typeString) {
        if (typeString != null) {
            try {
                return valueOf(typeString.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }

        return UNDEFINED;
    }
}
