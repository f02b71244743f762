/*
 * Shows one page of entries scraped from a web list page and lets the user step through three
 * pages, 18 entries apart (pn 0, 18, 36). onCreate wires up the list and the two paging buttons
 * and fetches the first page. huoqu downloads a page with Jsoup on a new worker thread, turns each
 * "exp-wrp" block into a row map, and posts the rows to a handler on the UI thread. That handler
 * either opens webclass when the download failed or swaps the rows into the shared list, which the
 * inner adapter reads directly. Tapping a row opens secondclass with that row's title and link.
 */
package com.valnorix.flydouhair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class djgxqclass extends Activity {
	Button button_djgxqxml_next;
	Button button_djgxqxml_previous;
	private Handler handler;
	private Thread thread;
	// 网络是否连接
	private boolean webconnect;
	// 存储标题，简介，地址
	private String str_href_bj = "";
	/**
	 * Rows shown on screen, each a map with the keys "title", "href" and "content"; the adapter
	 * and the click listener read it by position, and it is changed only on the UI thread (button
	 * clicks and the handler).
	 */
	private List<HashMap<String, Object>> list;
	/**
	 * Offset of the current page, stepped by 18; button visibility keeps it within 0 to 36.
	 */
	private int num = 0;
	/**
	 * Base list URL set in onCreate; the paging buttons append "&pn=" plus num to it.
	 */
	private String href = "";
	private ListView listview_djgxq;
	private SimpleAdapter adapter;

	// 为适配器添加内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.djgxqxml);
		listview_djgxq = (ListView) findViewById(R.id.listview_djgxq);
		button_djgxqxml_next = (Button) findViewById(R.id.button_djgxqxml_next);
		button_djgxqxml_previous = (Button) findViewById(R.id.button_djgxqxml_previous);
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new SimpleAdapter(this);
		listview_djgxq.setAdapter(adapter);
		listview_djgxq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes list directly because the adapter draws row i from list
				// entry i.
				Intent intent = new Intent(djgxqclass.this, secondclass.class);
				intent.putExtra("posttitle", list.get(position).get("title")
						.toString());
				intent.putExtra("posthref", list.get(position).get("href")
						.toString());
				intent.putExtra("pd", "pt");
				startActivityForResult(intent, 0);
			}
		});

		button_djgxqxml_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked example: starting at 0, the first Next gives 18 and shows Previous, and
				// the second gives 36 and hides Next; Previous from 36 gives 18 and shows Next
				// again, and from 18 gives 0 and hides Previous.
				num = num + 18;
				if (num == 18)
					button_djgxqxml_previous.setVisibility(View.VISIBLE);
				if (num == 18 * 2)
					button_djgxqxml_next.setVisibility(View.GONE);
				// The old rows go at once, and the list is told, while the new page is fetched.
				list.clear();
				adapter.notifyDataSetChanged();
				// For num 18 this is the base URL plus "&pn=18"; "&" works because the base URL
				// already carries a query string.
				str_href_bj = href + "&" + "pn=" + num;
				huoqu(str_href_bj);
			}
		});

		button_djgxqxml_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num = num - 18;
				if (num == 18)
					button_djgxqxml_next.setVisibility(View.VISIBLE);
				if (num == 0)
					button_djgxqxml_previous.setVisibility(View.GONE);
				list.clear();
				adapter.notifyDataSetChanged();
				str_href_bj = href + "&" + "pn=" + num;
				huoqu(str_href_bj);
			}
		});

		// The screen opens on the first page, where there is nothing before it.
		button_djgxqxml_previous.setVisibility(View.GONE);
		href = "http://jingyan.baidu.com/list/128?type=3";
		// The first page is fetched with no pn parameter.
		huoqu(href);
	}

	// 获取网页源文件
	@SuppressLint("HandlerLeak")
	public void huoqu(final String str) {
		// huoqu must run on the UI thread, because the no-argument Handler binds to the calling
		// thread's Looper. Each call replaces this field before its worker starts, which is what
		// the staleness check compares against.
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
					// On failure the list keeps whatever it held, and a paging click has already
					// cleared it.
					Intent intent = new Intent(djgxqclass.this, webclass.class);
					startActivity(intent);
				} else {
					// The page's rows replace the list here, on the UI thread.
					list.clear();
					list.addAll((List<HashMap<String, Object>>) msg.obj);
					// Setting the adapter again makes the ListView re-read getCount and every row
					// from the refilled list.
					listview_djgxq.setAdapter(adapter);
				}
				super.handleMessage(msg);
			}
		};
		// The worker posts to the handler made for this call, even after a later call has replaced
		// the field, so a late answer fails the this != handler check.
		final Handler pageHandler = handler;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Document doc = null;
				try {
					// Times out after 9000 ms; an IOException leaves doc null, which is reported
					// as what 0 with an empty row list.
					doc = Jsoup.connect(str).userAgent("Mozilla")
							.timeout(9000).get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Rows are built on the worker and handed over whole, so list itself is never
				// touched off the UI thread.
				List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				if (doc != null) {
					// Title is the text of the block's h3 tags, the link is the first h3's anchor
					// href prefixed with the site root, and the content is the text of its p tags.
					Elements elems = doc.getElementsByClass("exp-wrp");
					for (int i = 0; i < elems.size(); i++) {
						String str_title = elems.get(i).getElementsByTag("h3").text();
						String str_href = "http://jingyan.baidu.com/"
								+ elems.get(i).getElementsByTag("h3").get(0)
										.getElementsByTag("a").attr("href");
						String str_content = elems.get(i).getElementsByTag("p")
								.text();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("content", str_content);
						map.put("title", str_title);
						map.put("href", str_href);
						rows.add(map);
					}
				}
				// Sent only after the page's rows are read, so the adapter is reattached once all
				// rows for the page exist.
				pageHandler.obtainMessage(doc != null ? 1 : 0, rows).sendToTarget();
			}
		};
		thread = new Thread(runnable);
		thread.start();
	}

	// 列表适配器，显示标题和简介
	public class SimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SimpleAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewHolder in its tag, so the findViewById lookups run once
			// per inflated row and never on reuse.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.zjrmxml_filll, null);
				holder.content = (TextView) convertView
						.findViewById(R.id.textview_zjrmxml_fill_content);
				holder.title = (TextView) convertView
						.findViewById(R.id.textview_zjrmxml_fill_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText((String) list.get(position).get("title"));
			holder.content.setText((String) list.get(position)
					.get("content"));
			return convertView;
		}
	}

	/**
	 * Caches the title and content views of one inflated row.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView content;
	}
}
