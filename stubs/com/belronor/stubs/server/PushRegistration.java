// Part of the local replacement server that stands in for the weather, alert, push registration,
// news and video servers the app talks to (see README.md, "Local replacement server"): a device registered for
// push notifications about a location, as the server received it.
package com.belronor.stubs.server;

public final class PushRegistration {

	public final String siteCode;
	public final String protocolId;
	public final String typeId;
	/** The device's push (GCM) registration id. */
	public final String address;
	public final String deviceId;
	public final String locationId;

	PushRegistration(String siteCode, String protocolId, String typeId, String address, String deviceId,
			String locationId) {
		this.siteCode = siteCode;
		this.protocolId = protocolId;
		this.typeId = typeId;
		this.address = address;
		this.deviceId = deviceId;
		this.locationId = locationId;
	}

	/** Whether an unregistration of the device from the notification type covers this one. */
	boolean isOf(String site, String type, String deviceAddress, String device) {
		return siteCode.equals(site) && typeId.equals(type) && address.equals(deviceAddress) && deviceId.equals(device);
	}

	@Override
	public String toString() {
		return siteCode + ": device " + deviceId + " (" + address + "), type " + typeId + ", location " + locationId;
	}
}
