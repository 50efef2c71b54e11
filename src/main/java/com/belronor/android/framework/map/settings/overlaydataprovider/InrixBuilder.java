/*
 * Collects a domain, a mobile token and a vendor id, optionally seeded from an existing value, and
 * builds a new value from them. build can be called repeatedly.
 */
package com.belronor.android.framework.map.settings.overlaydataprovider;

/**
 * Mutable builder for Inrix; each setter returns the builder for chaining.
 */
public class InrixBuilder {

	private String mDomain;
	private String mMobileToken;
	private String mVendorId;

	/**
	 * A null source leaves all fields null; otherwise every field is copied from it so single
	 * values can be overridden.
	 */
	public InrixBuilder(final Inrix inrix) {
		if (inrix != null) {
			// Chains the setters to copy all three fields; a later setDomain call then changes
			// only the domain.
			setDomain(inrix.getDomain()).setMobileToken(inrix.getMobileToken()).setVendorId(inrix.getVendorId());
		}
	}

	public InrixBuilder setDomain(final String domain) {
		mDomain = domain;
		return this;
	}

	public InrixBuilder setMobileToken(final String mobileToken) {
		mMobileToken = mobileToken;
		return this;
	}

	public InrixBuilder setVendorId(final String vendorId) {
		mVendorId = vendorId;
		return this;
	}

	public Inrix build() {
		return new Inrix(mDomain, mMobileToken, mVendorId);
	}
}
