/*
 * Lists entries with cover images scraped from a web list page and pages through three pages, 18
 * apart. A loading animation is shown while a page is fetched. huoqu starts a worker thread that
 * parses each "exp-link" element into an image URL, title and link, then posts the rows to a
 * handler on the UI thread. That handler fills both the image adapter and the parallel list, or
 * opens webclass on failure. The Back key drives an interstitial ad: the first press loads and
 * shows it, and the second ends the process. onActivityResult rebinds the ad to this screen after
 * returning from the detail screen, and onDestroy removes it.
 */
package com.valnorix.flydouhair;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.valnorix.flydouimagedownload.AbstructCommonActivity;
import com.valnorix.flydouimagedownload.BookItemAdapter;
import com.valnorix.flydoumangguo.adp.FlydoumangguoCustomEventPlatformEnum;
import com.valnorix.flydoumangguo.adp.FlydoumangguoInterstitialCustomEventPlatformAdapter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoInterstitial;
import com.valnorix.flydoumangguo.itl.FlydoumangguoInterstitialListener;
import com.valnorix.flydoumangguo.itl.FlydoumangguoInterstitialManager;
import com.valnorix.flydoumangguo.util.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class jxjyclass extends AbstructCommonActivity implements
		AdapterView.OnItemClickListener {
	Button button_jxjyxml_next;
	Button button_jxjyxml_previous;
	private Handler handler;
	private Thread thread;
	// 网络是否连接
	private boolean webconnect;
	// 定义适配器
	private ListView viewBookList;
	private BookItemAdapter adapter;
	/**
	 * Kept parallel to the adapter's entries; the handler adds to both in the same order, so list
	 * position i matches adapter row i.
	 */
	private List<HashMap<String, Object>> list;
	private GifView image_jxjy_wait;
	/**
	 * Counts Back presses for this activity instance and is never reset, so the second press at
	 * any later time ends the process.
	 */
	private int out = 0;
	private String str_href_bj = "";
	/**
	 * Page offset, stepped by 18 and kept within 0 to 36 by the buttons' visibility, as in the
	 * paging listeners below.
	 */
	private int num = 0;
	private String href = "";
	private String mogoID = "YOUR_MOGO_APP_KEY";
	FlydoumangguoInterstitial interstitial;

	// 为适配器添加内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jxjyxml);
		viewBookList = (ListView) findViewById(R.id.listview_jxjy);
		button_jxjyxml_next = (Button) findViewById(R.id.button_jxjyxml_next);
		button_jxjyxml_previous = (Button) findViewById(R.id.button_jxjyxml_previous);
		// 加载等待动画
		image_jxjy_wait = (GifView) findViewById(R.id.image_jxjy_wait);
		image_jxjy_wait.setGifImage(R.drawable.exp_loading);
		// Hidden until huoqu shows it; the handler hides it again after each fetch it accepts.
		image_jxjy_wait.setVisibility(View.GONE);
		adapter = new BookItemAdapter(this, viewBookList);
		list = new ArrayList<HashMap<String, Object>>();
		viewBookList.setOnItemClickListener(this);
		href = "http://jingyan.baidu.com/list/128?type=1";
		// The fetch starts before the listeners below are set, but its handler runs only after
		// onCreate returns, because it is posted to the same UI thread.
		huoqu(href);

		viewBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Valid because list and adapter are filled together in the same order.
				String posttitle = list.get(position).get("title").toString();
				String posthref = list.get(position).get("href").toString();
				Intent intent = new Intent(jxjyclass.this, secondclass.class);
				intent.putExtra("posttitle", posttitle);
				intent.putExtra("posthref", posthref);
				intent.putExtra("pd", "pt");
				startActivityForResult(intent, 0);
			}
		});
		button_jxjyxml_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From 0, Next gives 18 and shows Previous; from 18 it gives 36 and hides Next, so
				// only pn 0, 18 and 36 are requested.
				num = num + 18;
				if (num == 18)
					button_jxjyxml_previous.setVisibility(View.VISIBLE);
				if (num == 18 * 2)
					button_jxjyxml_next.setVisibility(View.GONE);
				// Both are cleared together so their indexes stay aligned while the new page
				// loads.
				adapter.clean();
				list.clear();
				str_href_bj = href + "&" + "pn=" + num;
				huoqu(str_href_bj);
			}
		});

		button_jxjyxml_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num = num - 18;
				if (num == 18)
					button_jxjyxml_next.setVisibility(View.VISIBLE);
				if (num == 0)
					button_jxjyxml_previous.setVisibility(View.GONE);
				adapter.clean();
				list.clear();
				str_href_bj = href + "&" + "pn=" + num;
				huoqu(str_href_bj);
			}
		});

		button_jxjyxml_previous.setVisibility(View.GONE);
	}

	// 获取网页源文件
	@SuppressLint("HandlerLeak")
	public void huoqu(final String str) {
		// As in the other list screen, each call replaces this field, so only the newest fetch
		// reaches the screen.
		handler = new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Only the newest fetch is shown: an older one that answers late is dropped.
				if (this != handler)
					return;
				// The worker says in msg.what whether the page was fetched.
				webconnect = msg.what == 1;
				if (webconnect == false) {
					Intent intent = new Intent(jxjyclass.this, webclass.class);
					startActivity(intent);
				} else {
					// The page's rows replace the adapter's and the list's here, on the UI thread.
					adapter.clean();
					list.clear();
					for (HashMap<String, Object> row : (List<HashMap<String, Object>>) msg.obj) {
						// The adapter gets only the title and image URL; the link stays in list
						// for the click listener.
						adapter.addBook((String) row.get("title"), (String) row.get("img"));
						list.add(row);
					}
					viewBookList.setAdapter(adapter);
				}
				// Runs on both success and failure, but a stale message returns before reaching
				// it, so the animation stays up until the newest fetch answers.
				image_jxjy_wait.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};
		final Handler pageHandler = handler;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Document doc = null;
				try {
					doc = Jsoup.connect(str).userAgent("Mozilla")
							.timeout(9000).get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				if (doc != null) {
					// The image comes from data-src on the img in the first "exp-cover", the title
					// from the first p in the first "exp-info", and the link is the site root
					// joined to the element's own href.
					Elements elems = doc.getElementsByClass("exp-link");
					for (int i = 0; i < elems.size(); i++) {
						String str_img = elems.get(i).getElementsByClass("exp-cover")
								.get(0).getElementsByTag("img")
								.attr("data-src");
						String str_title = elems.get(i)
								.getElementsByClass("exp-info").get(0)
								.getElementsByTag("p").get(0).text();
						String str_href = "http://jingyan.baidu.com"
								+ elems.get(i).attr("href");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("img", str_img);
						map.put("title", str_title);
						map.put("href", str_href);
						rows.add(map);
					}
				}
				pageHandler.obtainMessage(doc != null ? 1 : 0, rows).sendToTarget();
			}
		};
		// Shown on the UI thread before the worker starts, so it is visible for the whole
		// download.
		image_jxjy_wait.setVisibility(View.VISIBLE);
		thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Present to satisfy the implemented interface; the list's clicks are handled by the anonymous
	 * listener set in onCreate.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * The callbacks mostly log. The close-button callback instead asks for confirmation: "yes"
	 * closes the default interstitial when one exists, and "no" only dismisses the dialog.
	 */
	FlydoumangguoInterstitialListener flydoumangguoFullListener = new FlydoumangguoInterstitialListener() {

		@Override
		public void onInterstitialClickAd(String adName) {
			L.v("AdsMOGO SDK", "=====onInterstitialClickAd=====:" + adName);
		}

		@Override
		public void onInterstitialRealClickAd(String currentScreenname) {
			L.v("AdsMOGO SDK", "=====onInterstitialRealClickAd=====:"
					+ currentScreenname);
		}

		@Override
		public View onInterstitialGetView() {
			L.v("AdsMOGO SDK", "=====onInterstitialGetView=====");
			return null;
		}

		@Override
		public boolean onInterstitialClickCloseButton() {
			L.v("AdsMOGO SDK", "=====关闭按钮回调=====  ");

			AlertDialog dialogm = new AlertDialog.Builder(jxjyclass.this)
					.create();
			dialogm.setMessage("是否关闭广告？");
			dialogm.setButton("是",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (FlydoumangguoInterstitialManager
									.shareInstance().defaultInterstitial() != null) {
								FlydoumangguoInterstitialManager.shareInstance()
										.defaultInterstitial()
										.closeFlydoumangguoInterstitial();
							}

							dialog.dismiss();
						}

					});

			dialogm.setButton2("否",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialogm.show();

			return true;
		}

		@Override
		public void onInterstitialCloseAd(boolean isAuto) {
			if (isAuto) {
				L.v("AdsMOGO SDK", "=====自动关闭=====  ");

			} else if (!isAuto) {
				L.v("AdsMOGO SDK", "=====手动关闭=====  ");
			}
		}

		@Override
		public Class<? extends FlydoumangguoInterstitialCustomEventPlatformAdapter>getCustomEvemtPlatformAdapterClass(
				FlydoumangguoCustomEventPlatformEnum enumIndex) {
			return null;
		}

		@Override
		public void onShowInterstitialScreen(String adname) {
			L.v("AdsMOGO SDK", "======onShowInterstitialScreen=====");
		}

		@Override
		public boolean onInterstitialStaleDated(String adname) {
			L.v("AdsMOGO SDK", "=====onInterstitialStaleDated=====");
			return false;
		}
	};

	/**
	 * Sets the app key and this activity on the interstitial manager, then attaches this screen's
	 * listener to the shared default interstitial.
	 */
	public void ad_chaping_jiazai() {
		FlydoumangguoInterstitialManager.setDefaultInitAppKey(mogoID);
		FlydoumangguoInterstitialManager.setInitActivity(jxjyclass.this);
		FlydoumangguoInterstitialManager
				.shareInstance()
				.defaultInterstitial()
				.setFlydoumangguoInterstitialListener(flydoumangguoFullListener);
	}

	/**
	 * First Back: loads the interstitial, shows it if the manager has one or toasts that setup
	 * failed, and then asks for a second press. It returns false without calling super, so the
	 * screen stays. The second Back ends the process, and any other key goes to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean goBack = false;
		if (event.KEYCODE_BACK == keyCode) {
			out++;
			if (out == 1) {
				ad_chaping_jiazai();
				if (FlydoumangguoInterstitialManager.shareInstance()
						.containDefaultInterstitia()) {
					FlydoumangguoInterstitialManager.shareInstance()
							.defaultInterstitial().interstitialShow(true);
				} else {

					Toast toast = Toast.makeText(jxjyclass.this, "全屏广告初始化失败！",
							Toast.LENGTH_SHORT);
					toast.show();
				}

				Toast toast = Toast.makeText(jxjyclass.this, "再按一次退出！",
						Toast.LENGTH_SHORT);
				toast.show();
				return goBack;
			} else if (out == 2) {
				// Ends the whole app process rather than finishing only this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		goBack = super.onKeyDown(keyCode, event);
		return goBack;
	}

	/**
	 * After a started screen returns, points the existing interstitial back at this activity and
	 * its listener; nothing happens if none exists yet.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (FlydoumangguoInterstitialManager.shareInstance()
				.containDefaultInterstitia()) {
			FlydoumangguoInterstitialManager.shareInstance()
					.defaultInterstitial().changeCurrentActivity(jxjyclass.this);
			FlydoumangguoInterstitialManager
					.shareInstance()
					.defaultInterstitial()
					.setFlydoumangguoInterstitialListener(flydoumangguoFullListener);
		}
	}

	/**
	 * Drops the shared default interstitial so it no longer refers to this destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		FlydoumangguoInterstitialManager.shareInstance()
				.removeDefaultInterstitialInstance();
	}
}
