/*
 * Stand-in for the Domob ad SDK's manager class (cn.domob.android.ads.DomobAdManager). Not the
 * real SDK: only its nested ErrorCode, which the project's Domob interstitial adapter prints.
 */
package cn.domob.android.ads;

public final class DomobAdManager {
	private DomobAdManager() {
	}

	/** Why a request failed. */
	public static final class ErrorCode {
		private final String reason;

		ErrorCode(String reason) {
			this.reason = reason;
		}

		@Override
		public String toString() {
			return reason;
		}
	}
}
