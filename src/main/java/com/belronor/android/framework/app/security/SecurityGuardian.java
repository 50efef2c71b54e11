/*
 * Holds one flag fixed at construction. The package-private constructor leaves
 * SecurityGuardianFactory, in this package, as the way to build one.
 */
package com.belronor.android.framework.app.security;

/**
 * Says whether the user has to sign in before the application's data may be shown, as the
 * authentication settings of the configuration ask. Read by the widget configuration screen, which
 * sends the user through the launcher first when it does.
 */
public class SecurityGuardian {

    private final boolean mAuthenticationRequired;

    SecurityGuardian(boolean authenticationRequired) {
        mAuthenticationRequired = authenticationRequired;
    }

    public boolean requiresAuthentication() {
        return mAuthenticationRequired;
    }
}
