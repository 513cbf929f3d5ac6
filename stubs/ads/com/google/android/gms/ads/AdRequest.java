// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served): it carries
// nothing, since the AdView stand-in loads no ad.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static final class Builder {
		/**
		 * Ignores the id, while the real builder records it so that test ads go to that device.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
