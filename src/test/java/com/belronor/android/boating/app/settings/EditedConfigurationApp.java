/*
 * Test application base that replaces the app's settings manager with one whose config stream is
 * the shipped app_config text with string edits applied. The replacement goes in through the
 * initialization guardian's settings manager factory, so start-up otherwise follows the app's
 * normal path. Subclasses only supply the edit pairs.
 */
package com.belronor.android.boating.app.settings;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.BoatingAppInitializationGuardian;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test support: the app the manifest names, started as it starts, but with some text of the shipped
 * app_config replaced, for the rules that need settings the shipped file doesn't give. The settings
 * manager, its parsers and the start sequence are the app's own; only the text read differs.
 */
public abstract class EditedConfigurationApp extends BoatingApp {

	/**
	 * @return pairs of (text of the shipped app_config, what replaces it); each text must be in the
	 *         file
	 */
	protected abstract String[] getConfigEdits();

	@Override
	protected BoatingAppInitializationGuardian createInititalizationGuardian() {
		return new BoatingAppInitializationGuardian(this) {
			@Override
			protected WSIAppSettingsManager createSettingsManager() {
				return new EditedSettingsManager(EditedConfigurationApp.this, getConfigEdits());
			}
		};
	}

	private static class EditedSettingsManager extends BoatingAppSettingsManagerImpl {

		private final String[] mEdits;

		EditedSettingsManager(BoatingApp app, String[] edits) {
			super(app);
			mEdits = edits;
		}

		@Override
		protected InputStream getConfigInputStream() {
			String config = read(super.getConfigInputStream());
			// Edits run in order, each on the text the earlier ones left, and replace every
			// occurrence; an odd-length array fails with an index error on its last text.
			for (int i = 0; i < mEdits.length; i += 2) {
				// A missing text stops start-up with an exception, so a changed shipped file fails
				// loudly instead of running unedited.
				if (!config.contains(mEdits[i])) {
					throw new IllegalArgumentException("not in the shipped app_config: " + mEdits[i]);
				}
				config = config.replace(mEdits[i], mEdits[i + 1]);
			}
			return new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8));
		}

		private static String read(InputStream in) {
			try {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				final byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
				// The shipped stream is closed here; its bytes are decoded as UTF-8 and encoded
				// back the same way.
				in.close();
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
