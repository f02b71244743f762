/*
 * Background job from setupVideo that copies the video url into the cache file with downloadFile,
 * ignoring the result, so later launches can play the local file.
 */
package com.valnorix.flydoumangguo.webview;

final class VideoDownloadTask implements Runnable {
	private FlydoumangguoWebView owner;
	private String videoUrl ="";
	private String filePath ="";

	VideoDownloadTask(FlydoumangguoWebView context,String videoUrl,String filePath){
		this.owner = context;
		this.videoUrl = videoUrl;
		this.filePath = filePath;
	}
	@Override
	public final void run() {
		this.owner.downloadFile(videoUrl,filePath);

	}
}
