/*
 * Runs on the UI thread and shows the whole seconds left in timeTextView. Example: duration 30000
 * ms and position 12400 give 17600 / 1000 = 17 seconds. A negative remainder shows 0, and the
 * label is hidden while the duration is still unknown (0 or less).
 */
package com.valnorix.flydoumangguo.webview;

import android.view.View;

public final class RemainingTimeUpdater implements Runnable {

	private FlydoumangguoWebView activity;

	public RemainingTimeUpdater(FlydoumangguoWebView s2sIns) {
		this.activity = s2sIns;
		

	}

	@Override
	public final void run() {
		//更新播放剩余时间
		if (activity.timeTextView.getVisibility() == View.GONE) {
			activity.timeTextView.setVisibility(View.VISIBLE);
		}
		if (activity.videoView != null && activity.videoView.getDuration() > 0) {
			
			if(activity.videoView.getDuration()-activity.videoView.getCurrentPosition()>=0){ 
				// 更新剩余时间
				activity.timeTextView.setText("剩余时间:"
						+(activity.videoView.getDuration()-activity.videoView.getCurrentPosition())
						/ 1000 + "秒");
			}else{
				activity.timeTextView.setText("剩余时间:"+ (0) + "秒");
			}
		} else {
			activity.timeTextView.setVisibility(View.GONE);
		}
	}
}
