package com.valnorix.flydoumangguo.model.obj;

import java.io.Serializable;

/**
 * A full-screen video ad passed to FlydoumangguoWebView in the "s2s" extra.
 */
public class S2sEntity implements Serializable {
	/**
	 * A fixed id keeps a serialized entity readable across compatible changes to the class; every
	 * field is set once, in the constructor.
	 */
	private static final long serialVersionUID = 1L;

	private final String videoUrl;
	/** 1 = the user may close the video. */
	private final int videoClosable;
	/** The file extension of the video, or "". */
	private final String videoExt;

	public S2sEntity(String videoUrl, int videoClosable, String videoExt) {
		this.videoUrl = videoUrl;
		this.videoClosable = videoClosable;
		this.videoExt = videoExt;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getVideoClosable() {
		return videoClosable;
	}

	public String getVideoExt() {
		return videoExt;
	}
}
