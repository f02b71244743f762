/*
 * Checks the AdChina API adapter in two steps: its ad XML parser, then the view it shows. The XML
 * carries line breaks and a URL-encoded landing link that must come back decoded. The adapter gets
 * an activity and a config center before showAd. Reflection then reads its private WebView, and a
 * link handed to that view's client must open the in-app browser on the landing URL.
 */
package com.valnorix.flydoumangguo.adp.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.model.obj.Adchina;
import com.valnorix.flydoumangguo.webview.FlydoumangguoWebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AdChina banner: its ad XML, and a tap on the shown ad. */
@RunWith(RobolectricTestRunner.class)
public class AdChinaApiAdapterTest {
	@Test
	public void adXmlWithLineBreaksParsesAndATapOpensTheLandingPage() throws Exception {
		AdChinaApiAdapter adapter = new AdChinaApiAdapter(null, null);
		Adchina ad = adapter.parseAd("<ad>\n  <type>img</type>\n  <cu>http%3A%2F%2Fad.example%2Fland</cu>\n</ad>");
		assertEquals("img", ad.getType());
		assertEquals("http://ad.example/land", ad.getCu());

		adapter.activity = Robolectric.buildActivity(Activity.class).setup().get();
		adapter.configCenter = new FlydoumangguoConfigCenter("key", 2);
		adapter.showAd("<a href='http://ad.example/land'>AD</a>");
		// webView is private, so reflection reads the view showAd made.
		Field field = AdChinaApiAdapter.class.getDeclaredField("webView");
		field.setAccessible(true);
		WebView view = (WebView) field.get(adapter);
		// The client is called directly; the adapter answers by starting FlydoumangguoWebView with
		// the URL in "link".
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://ad.example/land");
		Intent landing = shadowOf(adapter.activity).getNextStartedActivity();
		assertEquals(FlydoumangguoWebView.class.getName(), landing.getComponent().getClassName());
		assertEquals("http://ad.example/land", landing.getStringExtra("link"));
	}
}
