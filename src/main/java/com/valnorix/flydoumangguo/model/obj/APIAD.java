package com.valnorix.flydoumangguo.model.obj;

/**
 * The ad that the API ad service returned (sid identifies it in event reports).
 */
public class APIAD {
	public String sid;
	public String adText;
	public String adImg;
	public String linkUrl;
	public String apk;
	public int adType;
	public int linkType;

	/**
	 * These setters only assign; a field never set stays null, or 0 for adType and linkType.
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setAdText(String adText) {
		this.adText = adText;
	}

	public void setAdImg(String adImg) {
		this.adImg = adImg;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setApk(String apk) {
		this.apk = apk;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}
}
