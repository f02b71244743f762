/*
 * Lists articles scraped from a paged web list: a background thread downloads and parses one page
 * with Jsoup, posts the rows to a Handler, and the UI thread copies them into list, which
 * SimpleAdapter draws. Next and previous step the offset num by 18 between 0 and 36 and rebuild
 * the URL from href. Tapping a row opens secondclass with its title and link; a failed fetch opens
 * webclass. Each huoqu call replaces handler, so only the latest request's reply is used.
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

public class zjrmclass extends Activity {
	private boolean webconnect;
	/**
	 * Rows shown by the ListView; each map holds "title", "content" and "href" strings, and it is
	 * changed only on the UI thread.
	 */
	private List<HashMap<String, Object>> list;
	private SimpleAdapter adapter;
	private ListView listview_zjrm;
	/**
	 * Handler of the newest request; replies arriving on an older one are dropped by comparing
	 * against this field.
	 */
	private Handler handler;
	private Thread thread;
	private String str_href_bj = "";
	Button button_zjrmxml_next, button_zjrmxml_previous;
	/**
	 * Result offset sent as &pn=, moved in steps of 18 between 0 and 36.
	 */
	private int num = 0;	
	private String href ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zjrmxml);
		listview_zjrm = (ListView) findViewById(R.id.listview_zjrm);
		button_zjrmxml_next = (Button) findViewById(R.id.button_zjrmxml_next);
		button_zjrmxml_previous = (Button) findViewById(R.id.button_zjrmxml_previous);
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new SimpleAdapter(this);		
		listview_zjrm.setAdapter(adapter);
		listview_zjrm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(zjrmclass.this, secondclass.class);
				intent.putExtra("posttitle", list.get(position).get("title")
						.toString());
				intent.putExtra("posthref", list.get(position).get("href")
						.toString());
				intent.putExtra("pd", "pt");
				startActivityForResult(intent, 0);
			}
						});
		/*
		 * 点击下一页
		 */
		button_zjrmxml_next.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Example: from 0 a press gives 18, shows previous and fetches href + "&pn=18"; a
				// second press gives 36 and hides next.
				num=num+18;
				if(num==18){
				  button_zjrmxml_previous.setVisibility(View.VISIBLE);
				}
				if(num==36){
					button_zjrmxml_next.setVisibility(View.GONE);
				}
				// The old rows go at once, and the list is told, while the new page is fetched.
				list.clear();
				adapter.notifyDataSetChanged();
				str_href_bj=href+"&pn="+num;
				huoqu(str_href_bj);
			}
		});
		
		
		/*
		 * 点击上一页
		 */
		button_zjrmxml_previous.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// From 36 back to 18 shows next again; reaching 0 hides previous.
				num=num-18;
				if(num==18){
					button_zjrmxml_next.setVisibility(View.VISIBLE);
				}
				if(num==0){
					button_zjrmxml_previous.setVisibility(View.GONE);
				}
				list.clear();
				adapter.notifyDataSetChanged();
				str_href_bj=href+"&pn="+num;
				huoqu(str_href_bj);
			}
		});
		
		// Offset 0 has no previous page, and the first fetch uses href without &pn.
		button_zjrmxml_previous.setVisibility(View.GONE);
		href = "http://jingyan.baidu.com/list/128?type=2";
		huoqu(href);		
	}
	@SuppressLint("HandlerLeak")
	public void huoqu(final String str) {
		// Created on the UI thread, so handleMessage runs there and may touch list and the views.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Only the newest fetch is shown: an older one that answers late is dropped.
				if (this != handler)
					return;
				// The worker says in msg.what whether the page was fetched.
				webconnect = msg.what == 1;
				if (webconnect == false) {
					// list is not changed on failure.
					Intent intent = new Intent(zjrmclass.this, webclass.class);
					startActivity(intent);
				} else {
					// The page's rows replace the list here, on the UI thread; setting the adapter
					// again makes the list redraw with them.
					list.clear();
					list.addAll((List<HashMap<String, Object>>) msg.obj);
					listview_zjrm.setAdapter(adapter);
				}
				super.handleMessage(msg);
			}
		};
		// Captured so the worker answers the Handler of its own request even after a later call
		// replaces handler.
		final Handler pageHandler = handler;
		Runnable runnable = new Runnable() {
			public void run() {
				Document doc = null;
				try {
					// On IOException, doc stays null and the reply reports failure.
					doc = Jsoup.connect(str).userAgent("Mozilla")
							.timeout(9000).get();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				if (doc != null) {
					// Only the first "exp-txt-list" element is read; a page with none gives no rows.
					Elements li = doc.getElementsByClass("exp-txt-list").eq(0).select("li");
					for (int j = 0; j < li.size(); j++) {
						String str_title = li.get(j).getElementsByTag("h3").text();
						// Link is the first h3 anchor's href prefixed with the site root.
						String str_href = "http://jingyan.baidu.com/"+ li.get(j).getElementsByTag("h3").get(0).getElementsByTag("a").attr("href");
						String str_content = li.get(j).getElementsByTag("p").text();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("content", str_content);
						map.put("title", str_title);
						map.put("href", str_href);
						rows.add(map);
					}
				}
				// what is 1 when a document was fetched, else 0; obj carries the rows, empty when
				// nothing matched.
				pageHandler.obtainMessage(doc != null ? 1 : 0, rows).sendToTarget();
			}
		};
		thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Reads the outer list directly, so the list view must be refreshed after list changes.
	 */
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

		/**
		 * Reuses rows through ViewHolder tags, so findViewById runs only when a row is first
		 * inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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
			holder.content.setText((String) list.get(position).get(
					"content"));
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView title;
		public TextView content;
	}
}
