package com.valnorix.flydoumangguo.controller.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.valnorix.flydoumangguo.util.L;
import com.valnorix.flydoumangguo.webview.FlydoumangguoWebView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app at "mogo_link" (named "mogo_title" for the user) into the app's download
 * folder on external storage, off the main thread, then opens the package installer on it. When a
 * "durl" address is given it is requested after a successful download. Each start stops itself
 * when its download is over.
 */
public class UpdateService extends Service {
	private static final String APK_MIME = "application/vnd.android.package-archive";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Null-checked because a Service can receive a null intent; without a link this start
		// stops at once.
		final String link = intent == null ? null : intent.getStringExtra("mogo_link");
		if (TextUtils.isEmpty(link)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String title = intent.getStringExtra("mogo_title");
		final String durl = intent.getStringExtra("durl");
		// The download gets its own thread because onStartCommand runs on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(link, title, durl, startId);
			}
		}).start();
		// NOT_STICKY: a download killed with the process is not restarted.
		return START_NOT_STICKY;
	}

	private void download(String link, final String title, String durl, final int startId) {
		// App-specific external folder; null when external storage is unavailable, and then the
		// download counts as failed.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		final File file = dir == null ? null : new File(dir, URLUtil.guessFileName(link, null, APK_MIME));
		final boolean ok = file != null && FlydoumangguoWebView.downloadFile(link, file.getPath());
		L.d("AdsMOGO SDK", "UpdateService download " + link + " ok:" + ok);
		if (!ok && file != null) {
			file.delete(); // no partial package left behind
		}
		// The installer and the toast must be started on the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					install(file);
				} else {
					Toast.makeText(UpdateService.this, "\"" + title + "\"下载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Sent from the download thread after the result is posted, so the installer can open
		// while the report is sent.
		if (ok && !TextUtils.isEmpty(durl)) {
			get(durl);
		}
		// Posted last so it runs after the result. stopSelf(startId) stops the service only if no
		// later start has arrived, so newer downloads keep running.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				stopSelf(startId);
			}
		});
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), APK_MIME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A failure to open the installer is only logged; the file stays in the download folder.
		try {
			startActivity(intent);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "UpdateService open installer err:" + e);
		}
	}

	/** Reports the finished download to the tracking address. */
	private static void get(String url) {
		try {
			// Only the status code is read; the body is ignored.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(30000);
			c.setReadTimeout(30000);
			L.d("AdsMOGO SDK", "UpdateService durl " + url + " -> " + c.getResponseCode());
			c.disconnect();
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "UpdateService durl err:" + e);
		}
	}
}
