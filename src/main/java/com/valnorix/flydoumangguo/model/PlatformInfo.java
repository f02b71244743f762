package com.valnorix.flydoumangguo.model;

/**
 * Adapter class names of one ad platform, by ad form. A *Type field says which names apply:
 * 0 = SDK adapter, 1 = API adapter, 2 = both (SDK first), 3 = none.
 */
public class PlatformInfo {
	public int bannerType;
	public String bannerApiAdapter;
	public String bannerSdkAdapter;

	public int interstitialType;
	public String interstitialApiAdapter;
	public String interstitialSdkAdapter;
	public int interstitialFlag;

	public int videoType;
	public String videoApiAdapter;
	public String videoSdkAdapter;
	public int videoFlag;

	/**
	 * FlydoumangguoSplash reads splashType; any value other than 0, 1 or 2 gives no splash adapter
	 * at all.
	 */
	public int splashType;
	public String splashApiAdapter;
	public String splashSdkAdapter;
}
