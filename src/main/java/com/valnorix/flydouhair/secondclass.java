/*
 * Shows one article whose title and address arrive as the posttitle and posthref extras. Unless
 * the pd extra is "search", huoqu fetches the page with Jsoup on a background thread and hands the
 * parsed steps to the UI thread, where they join the steps list behind StepAdapter. It then
 * downloads each step image in turn and refreshes the list as each one arrives; a fetch that
 * yields no document starts webclass. showWholePage switches between that list and a WebView that
 * loads posthref only on first display, and saveImages writes the images downloaded so far to
 * external storage.
 */
package com.valnorix.flydouhair;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Article screen. With pd "pt" it lists the article's steps (text and image), toggles to the whole
 * page in a WebView, shares the link and saves the step images; a failed fetch opens webclass.
 * With pd "search" the address is a results page and shows in the WebView.
 */
public class secondclass extends Activity implements View.OnClickListener {
	private String posttitle;
	private String posthref;
	private TextView textview_second_title;
	private ProgressBar progressbar_second;
	private ListView list_step_small;
	private WebView web_quan;
	private Button button_quanye;
	private Button button_fenye;
	/**
	 * Read and changed only on the UI thread: the worker fills its own found list and hands it
	 * over through runOnUiThread.
	 */
	private final List<Step> steps = new ArrayList<Step>();
	private final StepAdapter adapter = new StepAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondxmlfill);
		posttitle = getIntent().getStringExtra("posttitle");
		posthref = getIntent().getStringExtra("posthref");
		textview_second_title = (TextView) findViewById(R.id.textview_second_title);
		progressbar_second = (ProgressBar) findViewById(R.id.progressbar_second);
		list_step_small = (ListView) findViewById(R.id.list_step_small);
		web_quan = (WebView) findViewById(R.id.web_quan);
		button_quanye = (Button) findViewById(R.id.button_quanye);
		button_fenye = (Button) findViewById(R.id.button_fenye);
		// The extra's title shows at once; huoqu may later replace it with the page's h1.exp-title
		// text.
		textview_second_title.setText(posttitle);
		// Links followed in the page stay in this WebView.
		web_quan.setWebViewClient(new WebViewClient());
		findViewById(R.id.button_second_back).setOnClickListener(this);
		findViewById(R.id.button_share).setOnClickListener(this);
		findViewById(R.id.button_second_download).setOnClickListener(this);
		button_quanye.setOnClickListener(this);
		button_fenye.setOnClickListener(this);
		list_step_small.setAdapter(adapter);
		// In search mode the step list is never filled and the download button is hidden.
		// button_fenye is hidden after showWholePage(true) made it visible, so the whole-page view
		// is the only one offered.
		if ("search".equals(getIntent().getStringExtra("pd"))) {
			showWholePage(true);
			button_fenye.setVisibility(View.GONE);
			findViewById(R.id.button_second_download).setVisibility(View.GONE);
		} else {
			huoqu();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_second_back) {
			finish();
		} else if (id == R.id.button_quanye) {
			showWholePage(true);
		} else if (id == R.id.button_fenye) {
			showWholePage(false);
		} else if (id == R.id.button_share) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, posttitle);
			send.putExtra(Intent.EXTRA_TEXT, posttitle + " " + posthref);
			startActivity(Intent.createChooser(send, "分享到"));
		} else if (id == R.id.button_second_download) {
			saveImages();
		}
	}

	private void showWholePage(boolean whole) {
		// The four visibilities keep one rule: exactly one of the list and the WebView shows, and
		// the button shown switches to the other view.
		list_step_small.setVisibility(whole ? View.GONE : View.VISIBLE);
		web_quan.setVisibility(whole ? View.VISIBLE : View.GONE);
		button_quanye.setVisibility(whole ? View.GONE : View.VISIBLE);
		button_fenye.setVisibility(whole ? View.VISIBLE : View.GONE);
		// getUrl() is null until the first load, so posthref is loaded only the first time the
		// whole page is shown; later toggles keep the page and any links followed in it.
		if (whole && web_quan.getUrl() == null) {
			web_quan.loadUrl(posthref);
		}
	}

	// Fetches and parses the article, shows the steps, then downloads their images one by one.
	private void huoqu() {
		progressbar_second.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Document doc = null;
				try {
					// A failed or timed-out request (9000 ms) leaves doc null, which the UI step
					// below turns into a start of webclass.
					doc = Jsoup.connect(posthref).userAgent("Mozilla").timeout(9000).get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Document page = doc;
				final List<Step> found = new ArrayList<Step>();
				if (page != null) {
					// Each li of the ordered list becomes one step. A missing div or img gives
					// empty text or an empty imageUrl rather than null, since Jsoup's text() and
					// attr() return empty strings.
					for (Element li : page.select("ol.exp-conent-orderlist li")) {
						Step step = new Step();
						step.text = li.select("div.content-list-text").text();
						// The abs: prefix resolves src against the page address, so a relative
						// image path becomes a full URL.
						step.imageUrl = li.select("img.exp-image").attr("abs:src");
						found.add(step);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressbar_second.setVisibility(View.GONE);
						if (page == null) {
							// The return also skips the title and the step list, so this screen
							// stays under webclass with an empty list.
							startActivity(new Intent(secondclass.this, webclass.class));
							return;
						}
						String title = page.select("h1.exp-title").text();
						if (title.length() > 0) {
							textview_second_title.setText(title);
						}
						steps.addAll(found);
						adapter.notifyDataSetChanged();
					}
				});
				// Images are fetched one after another on this same worker, after the step list
				// was posted. found holds the same Step objects that steps now shares, so setting
				// image and bitmap on the UI thread updates the rows shown.
				for (final Step step : found) {
					if (step.imageUrl.length() == 0) {
						continue;
					}
					try {
						final byte[] data = Jsoup.connect(step.imageUrl).userAgent("Mozilla")
								.timeout(9000).ignoreContentType(true).execute().bodyAsBytes();
						// decodeByteArray gives null for bytes that aren't an image; that step
						// then keeps its raw bytes, shows no picture and is still written by
						// saveImages.
						final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								step.image = data;
								step.bitmap = bitmap;
								adapter.notifyDataSetChanged();
							}
						});
					} catch (IOException e) {
						// A failed download leaves that step's image null, so it shows no picture
						// and is skipped when saving; the loop goes on with the next step.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// Writes the images downloaded so far into fei-dou-hair-img, named as in their addresses.
	private void saveImages() {
		// Without mounted external storage nothing is written and only this toast shows.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, "没有SD卡，无法保存图片！", Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + "/fei-dou-hair-img/");
		// If the folder can't be created, each write below throws IOException, is logged and is
		// left out of the count.
		dir.mkdirs();
		int saved = 0;
		for (Step step : steps) {
			if (step.image == null) {
				continue;
			}
			// The file name is the text after the last slash of imageUrl, e.g. .../a/b/step1.jpg
			// gives step1.jpg. Steps with the same last part write the same file, and an existing
			// file is replaced.
			File file = new File(dir, step.imageUrl.substring(step.imageUrl.lastIndexOf('/') + 1));
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(step.image);
					// The count goes up once the bytes are written, so steps whose write failed
					// are not reported in the toast.
					saved++;
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(this, "已保存" + saved + "张图片到 fei-dou-hair-img", Toast.LENGTH_SHORT).show();
	}

	/**
	 * One list row. text and imageUrl come from the parse; image and bitmap stay null until that
	 * step's download succeeds.
	 */
	private static class Step {
		String text;
		String imageUrl;
		byte[] image;
		Bitmap bitmap;
	}

	private class StepAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return steps.size();
		}

		@Override
		public Object getItem(int position) {
			return steps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a layout is inflated only when no convertView is passed. Text and
			// image are set on every call, and a null bitmap clears a reused row's old picture.
			if (convertView == null) {
				convertView = LayoutInflater.from(secondclass.this).inflate(R.layout.listitem_layout,
						parent, false);
			}
			Step step = steps.get(position);
			((TextView) convertView.findViewById(R.id.text_step_small)).setText(step.text);
			((ImageView) convertView.findViewById(R.id.image_step_small)).setImageBitmap(step.bitmap);
			return convertView;
		}
	}
}
