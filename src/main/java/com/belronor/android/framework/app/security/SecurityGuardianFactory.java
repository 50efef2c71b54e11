/*
 * Turns the authentication settings into a SecurityGuardian, building a new one on each call.
 */
package com.belronor.android.framework.app.security;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;

/**
 * Builds the application's SecurityGuardian from the authentication settings.
 */
public final class SecurityGuardianFactory {

    /**
     * Holds only a static method; the private constructor keeps it from being instantiated.
     */
    private SecurityGuardianFactory() {
    }

    /**
     * @param authenticationSettings the parsed settings; null when the configuration has none,
     *            which asks for no authentication
     */
    public static SecurityGuardian buildGuardian(WSIApp app,
            WSIAppAuthenticationSettings authenticationSettings) {
        // Null settings and settings that don't require authentication both give a guardian that
        // requires nothing.
        return new SecurityGuardian(authenticationSettings != null
                && authenticationSettings.isAuthenticationRequired());
    }
}
