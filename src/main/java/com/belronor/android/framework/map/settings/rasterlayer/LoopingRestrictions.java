package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * Most frames a loop may use on Wi-Fi and on a cell connection (<LoopingRestrictions>).
 */
public class LoopingRestrictions {

	private int mWifi;
	private int mMobile;

	public int getWifi() {
		return mWifi;
	}

	public void setWifi(final int wifi) {
		mWifi = wifi;
	}

	public int getMobile() {
		return mMobile;
	}

	public void setMobile(final int mobile) {
		mMobile = mobile;
	}

	@Override
	public String toString() {
		return "LoopingRestrictions [wifi=" + mWifi + ", mobile=" + mMobile + "]";
	}
}
