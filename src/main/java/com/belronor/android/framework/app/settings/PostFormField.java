/*
 * An immutable pair of name and type for one upload form field. The type is parsed leniently, so
 * any configuration value yields a usable field.
 */
package com.belronor.android.framework.app.settings;

import java.util.Locale;

/**
 * A field of the upload form: the name the server expects for it (<POSTKeyMapping>/<Parameter>
 * text) and its type (type attribute).
 */
public class PostFormField {

	/**
	 * Kinds of form fields.
	 */
	public enum Type {
		TEXT,
		FILE;

		/**
		 * Case-insensitive; null or unknown names give TEXT.
		 */
		public static Type getTypeFromString(final String type) {
			if (type != null) {
				try {
					// The name is trimmed and upper-cased with Locale.ROOT, so " file " gives FILE
					// whatever the device language. A name such as "image" makes valueOf throw,
					// which gives TEXT.
					return valueOf(type.trim().toUpperCase(Locale.ROOT));
				} catch (IllegalArgumentException e) {
					return TEXT;
				}
			}
			return TEXT;
		}
	}

	private final String mName;
	private final Type mType;

	public PostFormField(final String name, final Type type) {
		mName = name;
		// A null type is stored as TEXT, so getType never returns null.
		mType = (type == null) ? Type.TEXT : type;
	}

	public String getName() {
		return mName;
	}

	public Type getType() {
		return mType;
	}

	@Override
	public String toString() {
		return "PostFormField [" + mName + ", " + mType + "]";
	}
}
