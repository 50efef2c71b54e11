/*
 * Empty subclass using ConfigurationChangeListener's behavior unchanged for this app.
 */
package com.belronor.android.boating.utils;

import com.belronor.android.framework.utils.ConfigurationChangeListener;

public class BoatingAppConfigurationChangeListenerImpl extends ConfigurationChangeListener {
}
