/*
 * Runs one of two full-screen ad screens in a single Activity, chosen by the "isItl" intent extra:
 * a landscape video player built from an S2sEntity, or an in-app browser with a bottom toolbar and
 * a thin progress strip. In browser mode, onCreate reads the link and a key into AdapterRegistry,
 * and arms a two-second StartDelayTask timer. It then either hands tel, market, mp3 and mp4 links
 * to other apps or loads the page in the WebView. reportPageComplete then takes the adapter out of
 * the registry and notifies it once. In video mode, setupVideo picks a stream or a local cache
 * file, and startPlayback starts a ProgressUpdater that posts RemainingTimeUpdater to mHandler
 * once a second while the video plays.
 */
package com.valnorix.flydoumangguo.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.AdapterRegistry;
import com.valnorix.flydoumangguo.encryption.MD5;
import com.valnorix.flydoumangguo.itl.InterstitialRegistry;
import com.valnorix.flydoumangguo.model.obj.S2sEntity;
import com.valnorix.flydoumangguo.splash.FlydoumangguoSplash;
import com.valnorix.flydoumangguo.util.FlydoumangguoScreenCalc;
import com.valnorix.flydoumangguo.util.FlydoumangguoUtilTool;
import com.valnorix.flydoumangguo.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * webview 展示模块
 */
public class FlydoumangguoWebView extends Activity {

	/**
	 * Created only in browser mode, so it stays null in video mode; onDestroy sets it back to null
	 * after destroying it.
	 */
	WebView webView;
	String linkUrl;
	/**
	 * Key into the InterstitialRegistry send-count map; in video mode an empty value makes
	 * onCreate finish at once.
	 */
	String sendCount;
	/**
	 * Tracks which state the middle toolbar button last showed: false after
	 * updateNavigationButtons draws refresh, true after showPauseButton draws pause.
	 */
	boolean isPaused = false;
	/** 百分比进度条 */
	ProgressView progressView;
	/**
	 * Key into AdapterRegistry; when empty, no timeout is armed and no adapter is notified or
	 * removed.
	 */
	private String sendClickSingletongKey;
	/**
	 * Latch so reportPageComplete notifies the adapter at most once per activity, however many
	 * times it is called.
	 */
	private boolean hasPageCompleteReport = false;
	/**
	 * When true, a link handed to another app leaves this activity open, and Back also fires the
	 * splash close listener.
	 */
	boolean isSplash = false;
	String downloadUrl;
	ImageView backButton;
	ImageView nextButton;
	ImageView pauseButton;
	BitmapDrawable bgDrawable;
	BitmapDrawable bgDrawablePRS;
	String redirectUrl;
	String packageName;
	String imageUrl;
	/**
	 * Non-null only in video mode; onWindowFocusChanged and startPlayback use this to tell the
	 * modes apart.
	 */
	VideoPlayerView videoView = null;

	TextView timeTextView = null;
	private boolean isInterstitial = false; // 判断是否为插屏所使用
	ImageView closeView = null;
	/**
	 * Set once by startPlayback so that only one ProgressUpdater is started; that thread keeps
	 * looping while this stays true.
	 */
	boolean mediaThreadIsRun = false;
	/**
	 * -2 means playback was never paused by a focus loss, so regaining focus does not start it; a
	 * value of 0 or more is where to seek back to; -1 means resume without seeking. Example: focus
	 * lost at 12500 ms stores 12500; on regaining focus it seeks to 12500, stores -1 and starts.
	 */
	private int seekPosition = -2;
	/**
	 * While true, ProgressUpdater stops posting time updates; it is reset to false when focus
	 * returns.
	 */
	boolean isUserPaused = false;
	private S2sEntity s2sEntity;
	/**
	 * Matches one CJK ideograph in the range U+4E00 to U+9FA5; setupVideo percent-encodes each
	 * match in the video url.
	 */
	private String regEx_chinese = "[\\u4e00-\\u9fa5]";
	/** 是否切换到百分比进度条 */
	boolean isShowProgress = true;
	/** 视频文件本地保存路径 */
	public String videoLocalPath = "";
	/**
	 * The two-second timeout armed in onCreate; stopProgressTimer cancels it from
	 * reportPageComplete and onDestroy.
	 */
	private Timer mProgressTimer;

	/**
	 * Created while the activity is constructed on the main thread, so runnables that
	 * ProgressUpdater posts here run on the UI thread and may touch views.
	 */
	Handler mHandler = new Handler();

	/**
	 * 处理url地址跟phone,market
	 */
	final int handleUrlScheme(String url) {
		if (url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
				L.w("AdsMOGO SDK", "open tel err:" + e);
			}
		} else if (url.contains("market://")) {
			Uri uri = Uri.parse(url);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			// Checking for a matching activity first avoids ActivityNotFoundException on devices
			// with no market app; a toast is shown instead.
			if (getPackageManager().queryIntentActivities(marketIntent, 0)
					.size() > 0) {
				startActivity(marketIntent);
			} else {
				Toast.makeText(this, "无可用市场", 200).show();
			}
		} else if ((url.startsWith("http:") && url.toLowerCase().endsWith(".mp3"))
				|| (url.startsWith("http:") && url.toLowerCase().endsWith(
						".mp4"))) {
			if (url.toLowerCase().endsWith(".mp3")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setDataAndType(uri, "audio/*");
					startActivity(intent);
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "splash startActivity err(mp3):"
							+ e);
				}
			} else if (url.toLowerCase().endsWith(".mp4")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setDataAndType(uri, "video/*");
					startActivity(intent);
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "splash startActivity err(mp4):"
							+ e);
				}
			}
		} else {
			return -1; // do nothing
		}

		return 0;
	}

	/**
	 * Each image is read from the classpath first, with the app's assets as the fallback. The five
	 * buttons are added left to right as back, next, pause, share and close, each with weight 1 so
	 * they split the bar's width. The addView calls come last, so any exception while loading
	 * images leaves the bar empty.
	 */
	private void addToolbarButtons(LinearLayout tb, LinearLayout.LayoutParams lpButton) {
		try {
			InputStream bgstream = this.getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_bgimg.png");
			if(bgstream==null)
				bgstream = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_bgimg.png");
			bgDrawable = new BitmapDrawable(bgstream);
			bgstream.close();
			bgstream = this.getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_bgimg_prs.png");
			if(bgstream==null)
				bgstream = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_bgimg_prs.png");
			bgDrawablePRS = new BitmapDrawable(bgstream);
			bgstream.close();

			InputStream backButtonBg = this.getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_back_grey.png");
			if(backButtonBg==null)
				backButtonBg = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_back_grey.png");
			BitmapDrawable backButtonDrawable = new BitmapDrawable(backButtonBg);
			backButtonBg.close();
			InputStream nextButtonBg = this.getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_next_grey.png");
			if(nextButtonBg==null)
				nextButtonBg = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_next_grey.png");
			BitmapDrawable nextButtonDrawable = new BitmapDrawable(nextButtonBg);
			nextButtonBg.close();
			InputStream pauseButtonBg = this.getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_pause.png");
			if(pauseButtonBg==null)
				pauseButtonBg = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_pause.png");
			BitmapDrawable pauseButtonDrawable = new BitmapDrawable(pauseButtonBg);
			pauseButtonBg.close();
			InputStream shareButtonBg = this.getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_share.png");
			if(shareButtonBg==null)
				shareButtonBg = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_share.png");
			BitmapDrawable shareButtonDrawable = new BitmapDrawable(shareButtonBg);
			shareButtonBg.close();
			InputStream closeButtonBg = this.getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_close.png");
			if(closeButtonBg==null)
				closeButtonBg = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_close.png");
			BitmapDrawable closeButtonDrawable = new BitmapDrawable(closeButtonBg);
			closeButtonBg.close();

			// Back Button
			backButton = new ImageView(this);
			// Back and next start grey, with no touch listener, so taps on them do nothing until
			// updateNavigationButtons enables them.
			backButton.setId(1);
			backButton.setImageDrawable(backButtonDrawable);
			backButton.setBackgroundDrawable(bgDrawable);
			backButton.setPadding(0, 12, 0, 12);

			// Forward Button
			nextButton = new ImageView(this);
			nextButton.setId(2);
			nextButton.setBackgroundDrawable(bgDrawable);
			nextButton.setImageDrawable(nextButtonDrawable);
			nextButton.setPadding(0, 12, 0, 12);

			// Pause Button
			pauseButton = new ImageView(this);
			// The view id tells the button's states apart: 6 marks pause here and in
			// showPauseButton, and updateNavigationButtons changes it to 3 for refresh.
			pauseButton.setId(6);
			pauseButton.setImageDrawable(pauseButtonDrawable);
			pauseButton
					.setBackgroundDrawable(bgDrawable);
			pauseButton.setPadding(0, 12, 0, 12);

			// Share Button
			ImageView shareButton = new ImageView(this);
			shareButton.setId(4);
			shareButton.setImageDrawable(shareButtonDrawable);
			shareButton
					.setBackgroundDrawable(bgDrawable);
			shareButton.setOnTouchListener(new ButtonTouchListener(this));
			shareButton.setPadding(0, 12, 0, 12);

			// Close Button
			ImageView closeButton = new ImageView(this);
			closeButton.setId(5);
			closeButton.setImageDrawable(closeButtonDrawable);
			closeButton
					.setBackgroundDrawable(bgDrawable);
			closeButton.setOnTouchListener(new ButtonTouchListener(this));
			closeButton.setPadding(0, 12, 0, 12);

			tb.addView(backButton, lpButton);
			tb.addView(nextButton, lpButton);
			tb.addView(pauseButton, lpButton);
			tb.addView(shareButton, lpButton);
			tb.addView(closeButton, lpButton);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the response body into file in 1 KB chunks, replacing any existing file, with
	 * 30-second connect and read timeouts. It returns true only after the whole body is written,
	 * and false on any IOException.
	 */
	public static boolean downloadFile(String url, String file){
		try{
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setConnectTimeout(30000);
			c.setReadTimeout(30000);
			c.setDoInput(true);
			c.connect();
			InputStream in = c.getInputStream();
			FileOutputStream fout = new FileOutputStream(file);
			int len;
			byte[] buf = new byte[1024];
			while((len=in.read(buf)) > 0) {
				fout.write(buf,0,len);
			}
			fout.close();
			in.close();
			return true;
		}catch(IOException e){
			e.printStackTrace();
		}
		return false;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling folder from matching the prefix. Example:
			// base "/sdcard/MOGO_VIDEO/" rejects "/sdcard/MOGO_VIDEO2/x.mp4", which a bare prefix
			// would accept. An IOException while resolving either path also returns false.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void stopProgressTimer(){
		if(mProgressTimer!=null){
			// Setting the field to null makes repeated calls no-ops.
			mProgressTimer.cancel();
			mProgressTimer = null;
		}
	}
	/**
	 * 网页访问完成后通知对应的适配器
	 */
	final void reportPageComplete() {

		// The timeout is stopped on every call, even after the one-time report has been sent.
		stopProgressTimer();
		if (!hasPageCompleteReport) {
			hasPageCompleteReport = true;
			if (!TextUtils.isEmpty(sendClickSingletongKey)) {
				if (AdapterRegistry.getAdapterMap().containsKey(sendClickSingletongKey)) {
					// remove() takes the adapter out of the registry before it is notified, so the
					// removal in onDestroy later finds nothing.
					FlydoumangguoAdapter adsMogoAdatper = AdapterRegistry.getAdapterMap()
							.remove(sendClickSingletongKey);
					adsMogoAdatper.onPageComplete();
				}
			}

		}
	}

	// 分享当前链接
	final void shareLink() {
		// Shares linkUrl as plain text with an empty subject through the system chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, linkUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "选择分享方式"));
	}

	// 设置 VideoView
	private void setupVideo() {
		String url = s2sEntity.getVideoUrl();
		Pattern p = Pattern.compile(regEx_chinese);
		Matcher m = p.matcher(url);
		// 对地址中的中文字符进行编码
		while (m.find()) {

			// The pattern has no groups, so groupCount() is 0 and only group(0), the matched
			// character, is encoded. Example: "你" becomes "%E4%BD%A0" in UTF-8, and replaceAll
			// swaps every copy of it in url.
			for (int i = 0; i <= m.groupCount(); i++) {
				String param;
				try {
					param = URLEncoder.encode(m.group(i), "utf-8");
					url = url.replaceAll(m.group(i), param);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		Uri uri_video = Uri.parse(url);

		timeTextView = new TextView(this);
		timeTextView.setVisibility(View.GONE);
		timeTextView.setBackgroundColor(Color.argb(100, 128, 155, 173));
		timeTextView.setTextColor(Color.WHITE);

		// The close button exists only when the closable flag is 1; it starts hidden and
		// startPlayback shows it.
		if (s2sEntity.getVideoClosable() == 1) {
			closeView = new ImageView(this);
			closeView.setVisibility(View.GONE);
			try {

				InputStream bmStream = getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/adsmogo_fullad_close.png");
				if(bmStream==null)
					bmStream = FlydoumangguoUtilTool.openAssetStream(this, "adsmogo_fullad_close.png");
				BitmapDrawable bmpDraw = new BitmapDrawable(bmStream);
				bmStream.close();
				closeView.setBackgroundDrawable(bmpDraw);

			} catch (Exception e) {
				e.printStackTrace();
			}

			closeView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FlydoumangguoWebView.this.finish();

				}
			});
		}

		videoView = new VideoPlayerView(this);

		RelativeLayout relativeLayout = new RelativeLayout(this);
		MediaController mediaController = new MediaController(this);
		mediaController.hide();
		// 判断是否需要本地播放缓存
		if (!TextUtils.isEmpty(s2sEntity.getVideoExt())) {
			File vf = new File("/sdcard/MOGO_VIDEO");
			if(!vf.exists()) vf.mkdir();
			String localPath = "/sdcard/MOGO_VIDEO/"
					+ MD5.MD5Encode(url) + "." + s2sEntity.getVideoExt();
			//如果本地已经存在文件，直接播放
			File lf = new File(localPath);
			if (!isInsideFolder(vf, lf)) {
				videoView.setVideoURI(uri_video);
			} else if(!lf.exists()){
				videoLocalPath = localPath;
				videoView.setVideoURI(uri_video);
				Thread videoT = new Thread(new VideoDownloadTask(this, url, videoLocalPath));
				videoT.start();
			}else {
				videoLocalPath = localPath;
				videoView.setVideoPath(videoLocalPath);
			}
		} else {
			videoView.setVideoURI(uri_video);
		}

		videoView.setOnErrorListener(new VideoErrorListener(this));
		videoView.setOnPreparedListener(new VideoPreparedListener(this));
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
		videoView.setOnTouchListener(new VideoTouchListener(this));

		RelativeLayout.LayoutParams lpTimeView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpTimeView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lpTimeView.setMargins(0, 2, 2, 0);
		RelativeLayout.LayoutParams lpCloseView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpCloseView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lpCloseView.setMargins(0, 0, 0, 0);

		// The video is added first, so the close icon (top right) and time label (top left) draw
		// on top of it.
		relativeLayout.addView(videoView);
		if (closeView != null)
			relativeLayout.addView(closeView, lpCloseView);
		relativeLayout.addView(timeTextView, lpTimeView);
		setContentView(relativeLayout);
	}

	// 根据 WebView 的前进/后退状态刷新工具栏按钮，并显示刷新按钮
	final void updateNavigationButtons() {
		// Each arrow gets the active image and a touch listener when WebView history allows that
		// move, and the grey image with no listener otherwise. The middle button then becomes
		// refresh with id 3. A failed image load skips the remaining updates.
		try {
			isPaused = false;
			if (webView.canGoBack()) {
				InputStream stream = getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_back.png");
				if (stream == null)
					stream = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_back.png");
				backButton.setImageDrawable(new BitmapDrawable(stream));
				stream.close();
				backButton.setOnTouchListener(new ButtonTouchListener(this));
			} else {
				InputStream stream = getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_back_grey.png");
				if (stream == null)
					stream = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_back_grey.png");
				backButton.setImageDrawable(new BitmapDrawable(stream));
				stream.close();
				backButton.setOnTouchListener(null);
			}
			if (webView.canGoForward()) {
				InputStream stream = getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_next.png");
				if (stream == null)
					stream = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_next.png");
				nextButton.setImageDrawable(new BitmapDrawable(stream));
				stream.close();
				nextButton.setOnTouchListener(new ButtonTouchListener(this));
			} else {
				InputStream stream = getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_next_grey.png");
				if (stream == null)
					stream = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_next_grey.png");
				nextButton.setImageDrawable(new BitmapDrawable(stream));
				stream.close();
				nextButton.setOnTouchListener(null);
			}
			InputStream stream = getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_refresh.png");
			if (stream == null)
				stream = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_refresh.png");
			pauseButton.setImageDrawable(new BitmapDrawable(stream));
			stream.close();
			pauseButton.setId(3);
			pauseButton.setOnTouchListener(new ButtonTouchListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将刷新按钮切换回暂停按钮
	final void showPauseButton() {
		try {
			// The reverse of the refresh swap: the pause image, id 6 and isPaused true.
			isPaused = true;
			InputStream stream = getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/webview_bar_pause.png");
			if (stream == null)
				stream = FlydoumangguoUtilTool.openAssetStream(this, "webview_bar_pause.png");
			pauseButton.setImageDrawable(new BitmapDrawable(stream));
			stream.close();
			pauseButton.setId(6);
			pauseButton.setOnTouchListener(new ButtonTouchListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开始播放视频
	public final void startPlayback() {
		// Does nothing in browser mode, where setupVideo never ran, and on any repeat call,
		// because the flag is already set.
		if (videoView != null && timeTextView != null
				&& !mediaThreadIsRun) {
			mediaThreadIsRun = true;
			Thread mediaThread = new ProgressUpdater(this);

			mediaThread.start();
			videoView.start();
			timeTextView.setVisibility(View.VISIBLE);
			if (closeView != null)
				closeView.setVisibility(View.VISIBLE);
		}

	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// "isItl" chooses video mode; any other launch builds the browser.
		isInterstitial = intent.getBooleanExtra("isItl", false);// 判断是否为插屏
		if (isInterstitial) {

			L.d("AdsMOGO SDK", "adsmogowebview :　s2s video ");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏显示
			try {
				// A failed cast, a missing entity or a missing send count all finish the activity
				// before any view is built.
				s2sEntity = (S2sEntity) intent.getSerializableExtra("s2s");

			} catch (Exception e) {
				L.e("AdsMOGO SDK",
						"FlydoumangguoInterstitialActivity getS2s err:" + e);
				finish();
				return;
			}
			sendCount = getIntent().getStringExtra(
					"adsMogoInterstitialSendCount");

			if (s2sEntity == null || TextUtils.isEmpty(sendCount)) {
				finish();
				L.e("AdsMOGO SDK",
						"FlydoumangguoInterstitialActivity s2s:" + s2sEntity
								+ " and adsMogoInterstitialSendCount:"
								+ sendCount);
				return;
			}

			setupVideo();

		} else {
			
			// The toolbar is 43 dp tall and the progress strip is 10 dp; both are converted to
			// pixels with the screen density.
			int heightDip = 43;
			int adjHeightDip = 10;
			double density = FlydoumangguoScreenCalc.getDensity(this);
			double heightPixel = FlydoumangguoScreenCalc
					.convertToScreenPixels(heightDip, density);
			double adjBarHeightPixel = FlydoumangguoScreenCalc
					.convertToScreenPixels(adjHeightDip, density);

			FrameLayout frame = new FrameLayout(this);

			FrameLayout.LayoutParams lpMain = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			
			FrameLayout.LayoutParams lpProgressBar = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) adjBarHeightPixel);

			progressView = new ProgressView(this);
			progressView.setVisibility(View.GONE);

			
			RelativeLayout webViewLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams webviewparam = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Places the WebView above the view with id 51, which is the toolbar's id set below;
			// the two values must match.
			webviewparam.addRule(RelativeLayout.ABOVE, 51);
			RelativeLayout.LayoutParams tbparam = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) heightPixel);
			// 底部按钮
			tbparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// 主 WebView
			webView = new WebView(this);
			webView.setVerticalScrollBarEnabled(false);

			
			// Bar
			LinearLayout mTB = new LinearLayout(this);
			mTB.setId(51);
			mTB.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) heightPixel, 1f);
			lpButton.gravity = Gravity.CENTER_VERTICAL;
			this.addToolbarButtons(mTB, lpButton);

			webViewLayout.addView(mTB, tbparam);
			// 添加 WebView
			webViewLayout.addView(webView, webviewparam);

			frame.addView(webViewLayout, lpMain);
			
			// Added after the page layout, so the strip lies over the top edge of the page; it
			// stays hidden until it is made visible.
			frame.addView(progressView, lpProgressBar);
			this.addContentView(frame, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			webView.setWebViewClient(new WebPageClient(this));

			// Reads "link", "sendClickSingleton" and "isSplash"; the download, redirect, image and
			// package values are read only for non-splash launches.
			Bundle extras = getIntent().getExtras();
			linkUrl = extras.getString("link");
			sendClickSingletongKey = extras.getString("sendClickSingleton");
			isSplash = extras.getBoolean("isSplash", false);
			if (!isSplash) {
				L.d("AdsMOGO SDK", "adsmogowebview :　mogo public webview ");
				downloadUrl = extras.getString("durl");
				redirectUrl = extras.getString("rurl");
				imageUrl = extras.getString("iurl");
				packageName = extras.getString("pkg");
			} else {
				L.d("AdsMOGO SDK", "adsmogowebview :　mogo splash webview ");
			}

			// 2秒超时
			if (!TextUtils.isEmpty(sendClickSingletongKey)) {
				if (mProgressTimer != null) {
					mProgressTimer.cancel();
					mProgressTimer = null;
				}
				mProgressTimer = new Timer();
				mProgressTimer.schedule(new StartDelayTask(this), 2 * 1000);
			}

			// A link handled by another app counts as complete right away; a non-splash browser
			// then closes, while a splash one stays open.
			if (handleUrlScheme(linkUrl) != -1) {
				reportPageComplete();

				if (!isSplash) {
					finish();
				}

			} else {
				webView.setDownloadListener(new WebDownloadListener(this));
				webView.setWebChromeClient(new WebChromeHandler(this));

				WebSettings settings = webView.getSettings();

				// Make new pages fit-to-screen
				settings.setUseWideViewPort(true);

				// Let's have JavaScript (can be a security hazard)
				settings.setJavaScriptEnabled(true);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					settings.setPluginState(WebSettings.PluginState.ON);
				} else {
					settings.setPluginsEnabled(true);
				}

				// Allow the user to zoom the page
				settings.setSupportZoom(true);
				settings.setBuiltInZoomControls(true);
				FlydoumangguoUtilTool.hideZoomControls(settings, webView);

				// Initial scale of 25%
				webView.setInitialScale(25);

				// Load site from Intent
				webView.loadUrl(linkUrl);
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Video mode drops its send count from InterstitialRegistry. Browser mode stops the
		// timeout so it cannot fire after destruction, destroys the WebView, and removes the
		// adapter without notifying it.
		if (isInterstitial) {
			HashMap map = InterstitialRegistry.getSendCountMap();
			if (null != map) {
				if (map.containsKey(sendCount)) {
					map.remove(sendCount);
				}
			}
		} else {

			stopProgressTimer();
			if (null != webView) {

				webView.stopLoading();
				webView.destroy();
				webView = null;
			}

			if (!TextUtils.isEmpty(sendClickSingletongKey)) {
				if (AdapterRegistry.getAdapterMap().containsKey(sendClickSingletongKey)) {
					AdapterRegistry.getAdapterMap().remove(sendClickSingletongKey);
				}
			}
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle back-button
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back is swallowed in video mode. In browser mode it closes the activity, and splash
			// launches also notify the splash listener first. Every key is still passed to super,
			// and the method returns false.
			if (isInterstitial) {
				return true;
			}
			if (FlydoumangguoSplash.splashListener != null && isSplash) {
				FlydoumangguoSplash.splashListener.onSplashClose();
			}
			this.finish();
		}
		super.onKeyDown(keyCode, event);
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus hides the overlays, saves the position and pauses. timeTextView is never
		// null here, because setupVideo creates it before videoView.
		if (!hasFocus) {
			if (videoView != null) {
				timeTextView.setVisibility(View.GONE);
				if (closeView != null)
					closeView.setVisibility(View.GONE);
				seekPosition = videoView.getCurrentPosition();
				videoView.pause();
			}

		} else {
			if (videoView != null) {
				if (seekPosition != -2) {
					if (seekPosition >= 0) {
						videoView.seekTo(seekPosition);
						seekPosition = -1;
					}
					timeTextView.setVisibility(View.VISIBLE);
					if (closeView != null)
						closeView.setVisibility(View.VISIBLE);
					videoView.start();
					isUserPaused = false;
				}
			}
		}
	}

}
