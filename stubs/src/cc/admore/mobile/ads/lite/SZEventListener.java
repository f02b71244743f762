/*
 * Stand-in for the admore ad SDK's action listener (cc.admore.mobile.ads.lite.SZEventListener).
 * Not the real SDK: it hooks the ad page shown in the WebView (the AnMob page of the stand-in
 * server) by setting a WebViewClient that maps the page's links to the eight actions:
 *   tel:<phone>                              makeCall(phone)
 *   sms:<number>?body=<text>                 sendSMS(number, text)
 *   mailto:<address>?subject=<s>&body=<b>    sendMail(address, s, b)
 *   admore://download?url=&name=&pkg=        downloadApp(url, name, pkg)
 *   admore://launch?scheme=&fail=            launchApp(scheme, fail)
 *   admore://weibo?scheme=&url=              launchWeiboApp(launched, url): launched when the
 *                                            Weibo scheme could be started
 *   admore://browser?url=                    openExternalBrowser(url)
 *   http links                               openInnerBrowser(url)
 * completeAction() tells the page (its actionDone() script) that the action is done.
 */
package cc.admore.mobile.ads.lite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class SZEventListener {
	private final Context context;
	private final WebView webView;

	public SZEventListener(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return dispatch(request.getUrl().toString());
			}

			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return dispatch(url);
			}
		});
	}

	public abstract void downloadApp(String url, String fileName, String pkg);

	public abstract void launchApp(String scheme, String failUrl);

	public abstract void launchWeiboApp(boolean launched, String url);

	public abstract void makeCall(String phone);

	public abstract void openExternalBrowser(String url);

	public abstract void openInnerBrowser(String url);

	public abstract void sendMail(String address, String title, String text);

	public abstract void sendSMS(String number, String message);

	public void completeAction() {
		webView.loadUrl("javascript:if(window.actionDone)actionDone()");
	}

	private boolean dispatch(String url) {
		int colon = url.indexOf(':');
		if (colon < 0) {
			return false;
		}
		String scheme = url.substring(0, colon).toLowerCase(Locale.ROOT);
		int q = url.indexOf('?');
		String target = url.substring(colon + 1, q < 0 ? url.length() : q);
		Map<String, String> p = query(q < 0 ? "" : url.substring(q + 1));
		switch (scheme) {
			case "tel":
				makeCall(target);
				return true;
			case "sms":
				sendSMS(target, p.getOrDefault("body", ""));
				return true;
			case "mailto":
				sendMail(target, p.getOrDefault("subject", ""), p.getOrDefault("body", ""));
				return true;
			case "http":
				openInnerBrowser(url);
				return true;
			case "admore":
				return action(target.replaceFirst("^//", ""), p);
			default:
				return false;
		}
	}

	private boolean action(String name, Map<String, String> p) {
		switch (name) {
			case "download":
				downloadApp(p.get("url"), p.get("name"), p.get("pkg"));
				return true;
			case "launch":
				launchApp(p.get("scheme"), p.get("fail"));
				return true;
			case "weibo":
				boolean launched;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(p.get("scheme")));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launched = intent.resolveActivity(context.getPackageManager()) != null;
					if (launched) {
						context.startActivity(intent);
					}
				} catch (RuntimeException e) {
					launched = false;
				}
				launchWeiboApp(launched, p.get("url"));
				return true;
			case "browser":
				openExternalBrowser(p.get("url"));
				return true;
			default:
				return false;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}
}
