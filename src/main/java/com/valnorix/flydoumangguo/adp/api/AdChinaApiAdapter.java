/*
 * Fetches one banner ad over HTTP for the mediation core and shows it in a WebView. handle checks
 * the config interface, activity, scheduler and config center, and accepts only ad type 2. It then
 * starts a guard timer, computes the banner size, reads the WebView user agent and schedules
 * AdChinaRequestTask. That task builds the query from device and location data and parses the XML
 * reply with parseAd. It turns the parsed ad into a small HTML snippet and posts showAd to the UI
 * handler. Success comes from the WebView finishing its page, and failure from any earlier step or
 * the timeout; reportResult passes on only the first of these.
 */
package com.valnorix.flydoumangguo.adp.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.webview.ShowFullScreenDialog;
import com.valnorix.flydoumangguo.controller.FlydoumangguoCore;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Adchina;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.AdScheduler;
import com.valnorix.flydoumangguo.util.FlydoumangguoPone;
import com.valnorix.flydoumangguo.util.FlydoumangguoScreenCalc;
import com.valnorix.flydoumangguo.util.GetUserInfo;
import com.valnorix.flydoumangguo.util.L;
import com.valnorix.flydoumangguo.webview.FlydoumangguoWebView;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AdChinaApiAdapter extends FlydoumangguoAdapter {
	  FlydoumangguoConfigInterface configInterface;
	FlydoumangguoConfigCenter configCenter;
	/**
	 * Last parsed ad, written by the request task on the scheduler thread and read while building
	 * the markup.
	 */
	Adchina adChinaAd;
	/**
	 * Set in handle; while it is null or finishing, reportResult drops every result.
	 */
	Activity activity;
	private WebView webView;
	/**
	 * Banner size in screen pixels, reported to the listener on success.
	 */
	private int width, height;
	private double density;

	public AdChinaApiAdapter(FlydoumangguoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface,ration);
		L.v("AdsMOGO SDK", "start AdChinaApiAdapter");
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

		// Any type other than 2 fails at once, before the guard timer is started.
		if (configCenter.getAdType() != 2) {//不支持的形式
			L.e("AdsMOGO SDK", "nonsupport type");
			reportResult(false, null);
			return;
		}

		// The guard is 8 seconds longer than the HTTP connect and read timeouts, each
		// TIMEOUT_TIME, so those get room to expire first.
		startTimer(FlydoumangguoAdapter.TIMEOUT_TIME + 8 * 1000);// 防呆
		
		density = FlydoumangguoScreenCalc.getDensity(activity);

		// 48 by 320 units are converted with the screen density, matching the 320 by 48 markup
		// built later in the task.
		height = FlydoumangguoScreenCalc.convertToScreenPixels(48, density);
		
		width = FlydoumangguoScreenCalc.convertToScreenPixels(320, density);
		
		//以下获取UA
		userAgent = new WebView(this.activity).getSettings().getUserAgentString();

		// A true return from schedule is treated as the task not running, and the request fails at
		// once.
		if (adSchedule.schedule(new AdChinaRequestTask(), 0, TimeUnit.SECONDS))// 执行请求任务
			reportResult(false, null);// 如果任务无法马上运行
	}

	/**
	 * Comma-joined device description, rebuilt on each task run and sent as the ma parameter.
	 */
	String mobileAdInfo;
	String userAgent = "";

	/**
	 * Runs on the scheduler's thread: one HTTP GET, parse, then a hand-off to the UI handler;
	 * every failure path calls reportResult(false).
	 */
	private class AdChinaRequestTask implements Runnable {// 请求数据异步操作
		@Override
		public void run() {
			String key = getRation().key;
			// Cache buster in 0 to 999, e.g. nextDouble 0.4567 times 1000 gives 456.
			String cacheBuster = "" + (int) (new Random().nextDouble() * 1000.0);
			// Colons are removed and letters upper-cased before encoding, so "aa:bb:cc" becomes
			// "AABBCC".
			String macId = urlEncode(GetUserInfo.getIDByMAC(activity).replace(":", "").toUpperCase());
			String ipAddress = GetUserInfo.getIpAddress();
			String encodedUserAgent = urlEncode(userAgent);
			String brand = urlEncode(Build.BRAND);
			int[] widthAndHeight = FlydoumangguoScreenCalc.getWidthAndHeight(activity);
			// For [720, 1280] this gives "720x1280"; an array with fewer than two entries leaves
			// the field empty.
			String screenSize = widthAndHeight.length > 1 ? widthAndHeight[0] + "x" + widthAndHeight[1] : "";
			mobileAdInfo = "1.0.0," + urlEncode("android " + Build.VERSION.RELEASE) + ","
					+ urlEncode(FlydoumangguoPone.PONE_NUM) + "," + urlEncode(Build.MODEL) + ","
					+ screenSize + ",,,";
			// Fields were encoded one by one and the whole string is encoded again, so "android
			// 4.4" becomes "android+4.4" and then "android%2B4.4", and the commas become %2C.
			mobileAdInfo = urlEncode(mobileAdInfo);

			String latitudeAndLongitude = configCenter.getLatitudeAndlongitude();
			String latitude = "";
			String longitude = "";
			// "31.2,121.5" gives latitude "31.2" and longitude "121.5"; a value with no comma
			// leaves both empty.
			if (!TextUtils.isEmpty(latitudeAndLongitude)) {
				String[] parts = latitudeAndLongitude.split(",");
				if (parts.length > 1) {
					latitude = parts[0];
					longitude = parts[1];
				}
			}

			// key is inserted without encoding; every other variable value was URL-encoded above
			// except the IP and the cache buster.
			String url = String.format("http://amob.acs86.com/a.htm?pv=1&sp=%s,0,0,0,0,1,1,10&stt=4&cb=%s&mpid=%s&ut=%s&muid=%s&ip=%s&ua=%s&g=4&bn=%s&ma=%s&lat=%s&lon=%s",
					key, cacheBuster, "120", "0", macId, ipAddress, encodedUserAgent, brand, mobileAdInfo, latitude, longitude);

			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						FlydoumangguoAdapter.TIMEOUT_TIME);
				HttpConnectionParams.setSoTimeout(httpParameters,
						FlydoumangguoAdapter.TIMEOUT_TIME);// 设置超时
				HttpClient client = new DefaultHttpClient(httpParameters);

				if (TextUtils.isEmpty(url)) {
					L.e("AdsMOGO SDK", "adChina url is null");
					reportResult(false, null);
					return;
				}

				HttpGet requstGet = new HttpGet(url);
				L.d("AdsMOGO SDK", "adchina url:" + url);
				HttpResponse response = client.execute(requstGet);
				// Any status other than 200 is a failure; the body is not read.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String responseStr = EntityUtils.toString(response
							.getEntity());

					if (TextUtils.isEmpty(responseStr)) {
						L.e("AdsMOGO SDK", "adChina return is null");
						reportResult(false, null);
						return;
					}

					L.v("AdsMOGO SDK", "json>>" + responseStr);

					// A null result covers unparseable XML, a missing root, or an element with no
					// text child.
					adChinaAd = parseAd(responseStr);
					if (adChinaAd == null) {
						reportResult(false, null);// 没有广告了
						return;
					}

					// An "img" ad becomes a 320 by 48 linked image, anything else a centred text
					// line linked to cu. A null type throws here and the catch below reports
					// failure.
					final String adHtml = adChinaAd.getType().equals("img")
							? "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
									+ String.format("<a href='%s'><img width='320' height='48' src='%s'></img></a>",
											htmlEncode(adChinaAd.getCu()), htmlEncode(adChinaAd.getImg()))
							: "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
									+ String.format("<a href='%s'><div style='width:320px;height:48px;'><p style='line-height:48px;text-align:center'>%s</p></div></a>",
											htmlEncode(adChinaAd.getCu()), htmlEncode(adChinaAd.getTxt()));

					// With no handler the ad is never shown and no result is reported on this
					// path.
					Handler handler = configInterface.getHandler();
					if (handler != null) {
						handler.post(new Runnable() {// 在主线程显示广告
							@Override
							public void run() {
								showAd(adHtml);
							}
						});
					}
				} else {
					L.e("AdsMOGO SDK", "adChina request  err:StatusCode is not 200");
					reportResult(false, null);
				}
			} catch (Exception e) {
				reportResult(false, null);// 出现异常
				L.e("AdsMOGO SDK", "Adchina request err:" + e);
			}
		}
	}
	/**
	 * Fires a GET to the URL and discards the response; errors are only logged.
	 */
	public static void loadUrl(String url) {// 直接打开URL
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				FlydoumangguoAdapter.TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParams,
				FlydoumangguoAdapter.TIMEOUT_TIME);
		HttpClient requestClient = new DefaultHttpClient(httpParams);
		HttpGet requestGet = new HttpGet(url);

		try {
			requestClient.execute(requestGet);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adchina load URL err:" + e);
			return;
		}
		L.d("AdsMOGO SDK", "adchina load URL ok");
	}
	/**
	 * Returns null for empty input or any parse error. Otherwise it returns an Adchina filled from
	 * the root's direct child elements, each value URL-decoded.
	 */
	final Adchina parseAd(String xml) {
		Adchina ad = null;

		if (TextUtils.isEmpty(xml)) {
			L.e("AdsMOGO SDK", "adchina is null");
		} else {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// If the parser rejects these features, the exception is ignored and parsing goes on
			// with its defaults.
			try {
				// 不解析外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(xml));
				Document doc = builder.parse(is);

				if (doc == null) {
					L.w("AdsMOGO SDK", "adchina xml is null");
				} else {

					Element root = doc.getDocumentElement();
					if (root != null) {
						ad = new Adchina();
						NodeList adInfo = root.getChildNodes();

						// Non-element nodes and unknown names are skipped, and a repeated name
						// keeps its last value. An empty element has no first child, which throws,
						// and the catch then makes the whole result null.
						for (int i = 0; i < adInfo.getLength(); i++) {
							if (!(adInfo.item(i) instanceof Element)) continue;
							Element item = (Element) adInfo.item(i);
							if (item.getNodeName().equals("type"))
								ad.setType(urlDecode(item.getFirstChild()
										.getNodeValue()));
							else if (item.getNodeName().equals("cu"))
								ad.setCu(urlDecode(item.getFirstChild()
										.getNodeValue()));
							else if (item.getNodeName().equals("rbu"))
								ad.setRbu(urlDecode(item.getFirstChild()
										.getNodeValue()));
							else if (item.getNodeName().equals("itu"))
								ad.setItu(urlDecode(item.getFirstChild()
										.getNodeValue()));
							else if (item.getNodeName().equals("ctu"))
								ad.setCtu(urlDecode(item.getFirstChild()
										.getNodeValue()));
							else if (item.getNodeName().equals("txt"))
								ad.setTxt(urlDecode(item.getFirstChild()
										.getNodeValue()));
							else if (item.getNodeName().equals("img"))
								ad.setImg(urlDecode(item.getFirstChild()
										.getNodeValue()));
						}

						// A root with no recognised children still yields an ad with every field
						// unset.
						return ad;
					} else {
						L.w("AdsMOGO SDK",
								"adchina xml not have ad root info-->" + xml);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ad = null;
			}
		}

		return ad;
	}
	/**
	 * If UTF-8 were rejected, the value would be returned unencoded.
	 */
	static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		return value;
	}
	private static String htmlEncode(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	/**
	 * Any exception, for example a malformed percent sequence, leaves the value unchanged; "a%2Bb"
	 * decodes to "a+b", and a bare "+" decodes to a space.
	 */
	private static String urlDecode(String value)
	{
	  try
	  {
		value = URLDecoder.decode(value, "utf-8");
	  }
	  catch (Exception e)
	  {
	  }

	  return value;
	}
	
	  private class AdChinaWebViewClient extends WebViewClient {

		  public AdChinaWebViewClient() {

		  }

		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) {
			  L.d("AdsMOGO SDK", "AdChina onLoadClick");
			  notifyClick();
			  Intent intent = new Intent(view.getContext(), FlydoumangguoWebView.class);
			  intent.putExtra("link", url);
			  view.getContext().startActivity(intent);
			  return true;
		  }

		  @Override
		  public void onPageFinished(WebView view, String url) {
			  super.onPageFinished(view, url);
			  reportResult(true, view);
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
	   * The timer is stopped before the checks, so even a dropped report ends it. Clearing the
	   * listener makes later calls, such as a timeout after success, no-ops.
	   */
	  final void reportResult(boolean result, ViewGroup adView) {
			shoutdownTimer();
			if (activity == null) return;
			if (activity.isFinishing()) return;
			if (adsMogoCoreListener == null) return;
			if (!result) 
				adsMogoCoreListener.requestAdFail(adView);
			else
				adsMogoCoreListener.requestAdSuccess(adView,21,width,height);
			adsMogoCoreListener = null;
		}

	/**
	 * Builds a WebView around the markup; for type 2 it is shown only through the success report
	 * from onPageFinished.
	 */
	public final void showAd(String adchinaContent) {
		if (TextUtils.isEmpty(adchinaContent)) return ;
		if (null==activity) return ;
		webView= new WebView(activity);
		webView.setWebViewClient(new AdChinaWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL(null, adchinaContent, "text/html", "UTF-8", null);
		webView.getSettings().setDefaultTextEncodingName(
				"UTF-8");
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		if (configCenter.getAdType() == 128) {// 全屏广告
			ShowFullScreenDialog show = new ShowFullScreenDialog(activity);
			show.showFullAdDialog(webView, false);
		}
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
		L.e("AdsMOGO SDK", "adchina time out");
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
