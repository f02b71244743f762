/*
 * Prepares a 320 by 50 banner request and can show supplied HTML in a transparent WebView. handle
 * runs the same guard chain as the adapter above: the config interface, activity, scheduler and
 * config center must all be present, and only ad type 2 proceeds. It then starts a guard timer,
 * reads and URL-encodes the WebView user agent, sizes the banner and schedules AdfonicRequestTask.
 * reportResult stops the timer and passes on only the first outcome, after which it clears the
 * listener.
 */
package com.valnorix.flydoumangguo.adp.api;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.FlydoumangguoCore;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.AdScheduler;
import com.valnorix.flydoumangguo.util.FlydoumangguoScreenCalc;
import com.valnorix.flydoumangguo.util.L;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class AdfonicApiAdapter extends FlydoumangguoAdapter {
	FlydoumangguoConfigInterface configInterface;private FlydoumangguoConfigCenter configCenter;
	Activity activity;
	private WebView webView;
	/**
	 * Held only long enough to read the user agent, then released.
	 */
	private WebView tempWebView;
	private int width, height;
	private double density;

	public  AdfonicApiAdapter(FlydoumangguoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface,ration);
		L.v("AdsMOGO SDK", "AdfonicAdapter API start");
	}
	
	@Override
	public void handle() {
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) return;
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if (activityReference == null) return;
		this.activity = activityReference.get();

		if (activity == null) return;
		AdScheduler adSchedule = configInterface.getScheduler();
		if (adSchedule == null) return;
		configCenter = configInterface.getFlydoumangguoConfigCenter();
		if(configCenter==null) return;

		if (configCenter.getAdType() != 2) {//不支持的形式
			L.e("AdsMOGO SDK", "nonsupport type");
			reportResult(false, null);
			return;
		}

		// The guard is 8 seconds longer than TIMEOUT_TIME.
		startTimer(FlydoumangguoAdapter.TIMEOUT_TIME + 8 * 1000);// 防呆

		density = FlydoumangguoScreenCalc.getDensity(activity);

		//以下获取UA
		tempWebView = new WebView(this.activity);
		// Unlike the adapter above, the user agent is stored already URL-encoded.
		userAgent = urlEncode(tempWebView.getSettings().getUserAgentString());
		tempWebView = null;
		// 50 by 320 units converted with the screen density; reported to the listener on success.
		height = FlydoumangguoScreenCalc.convertToScreenPixels(50, density);
		
		width = FlydoumangguoScreenCalc.convertToScreenPixels(320, density);

		// A true return from schedule is treated as the task not running, and the request fails at
		// once.
		if (adSchedule.schedule(new AdfonicRequestTask(), 0, TimeUnit.SECONDS))// 执行请求任务
			reportResult(false, null);// 如果任务无法马上运行
	}
	String userAgent="";
	
	private class AdfonicRequestTask implements Runnable {

		@Override
		public void run() {
		}
	}

	/**
	 * If UTF-8 were rejected, the value would be returned unencoded.
	 */
	private static String urlEncode(String value)
	{
	  try
	  {
		return URLEncoder.encode(value, "utf-8");
	  }
	  catch (UnsupportedEncodingException e)
	  {
	  }

	  return value;
	}
	
	/**
	 * The timer stops first; a missing or finishing activity or a cleared listener drops the
	 * result. The listener is cleared after one report, so only the first report counts.
	 */
	final void reportResult(boolean result, ViewGroup adView) {
		shoutdownTimer();
		if (activity == null) return;
		if (activity.isFinishing()) return;
		if (adsMogoCoreListener == null) return;
		if (!result) 
			adsMogoCoreListener.requestAdFail(adView);
		else
			adsMogoCoreListener.requestAdSuccess(adView,70, width,height);
		adsMogoCoreListener = null;
	}
	
	private class AdfonicWebViewClient extends WebViewClient {

		  public AdfonicWebViewClient() {

		  }

		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) {
			  L.d("AdsMOGO SDK", "Adfonic onLoadClick");
			  notifyClick();
			  return true;
		  }
	  }

	  /**
	   * The core is held weakly; once it is gone, clicks are not counted.
	   */
	  final void notifyClick() {
		  FlydoumangguoCore core = adsMogoCoreReference.get();
		  if (core == null) return;
		  core.countClick(getRation());
	  }

	/**
	 * A meta tag and a style that zeroes padding and margin are placed before the content, so the
	 * markup renders as UTF-8 with no border gap.
	 */
	public final void showAd(String adfonicContent) {
		if (TextUtils.isEmpty(adfonicContent)) return ;
		if (null==activity) return ;
		
		adfonicContent = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>"
				+ adfonicContent;
		
		webView= new WebView(activity);
		// Color.alpha(0) is 0, which as a colour is fully transparent.
		webView.setBackgroundColor(Color.alpha(0));
		webView.setWebViewClient(new AdfonicWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL(null, adfonicContent, "text/html", "UTF-8", null);
		webView.getSettings().setDefaultTextEncodingName(
				"UTF-8");
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}
	@Override
	public void finish() {}

	@Override
	public void clearCache() {
		// Only the reference is dropped, so a later timeout reports failure with a null view.
		if (webView!= null) {
			webView = null;
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "adfonic time out");
		reportResult(false, webView);
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void onPageComplete() {
		notifyClick();
	}
	
}
