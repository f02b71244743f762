/*
 * Backs a ListView of title-and-cover rows. addBook posts each new row to the UI thread, and
 * getView binds a row and calls loadCover, which starts at most one background thread per cover
 * address. That thread reads the cached file in fei-dou-hair-img, or downloads and caches the
 * cover. On success the bitmap goes into covers on the UI thread, and every visible row tagged
 * with that address is updated, because the row that asked may have been recycled in the meantime.
 */
package com.valnorix.flydouimagedownload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.flydouhair.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;

/**
 * Rows of a cover and a title (layout fistxmlfill). Each cover is downloaded on its own thread,
 * kept as a file in fei-dou-hair-img and shown in its row when ready.
 */
public class BookItemAdapter extends BaseAdapter {
	private final Activity activity;
	private final ListView listView;
	private final List<BookModel> books = new ArrayList<BookModel>();
	// Touched on the UI thread only.
	private final Map<String, Bitmap> covers = new HashMap<String, Bitmap>();
	/**
	 * Addresses whose load has been started. Entries are never removed, so a failed load isn't
	 * tried again while this adapter lives.
	 */
	private final Set<String> loading = new HashSet<String>();

	public BookItemAdapter(Activity activity, ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	/** The row is added on the UI thread (at once when called there). */
	public void addBook(String title, String imageUrl) {
		final BookModel book = new BookModel();
		book.book_name = title;
		book.out_book_pic = imageUrl;
		// Posting through runOnUiThread keeps books changed only on the UI thread, where getView
		// reads it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				books.add(book);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Empties the rows but keeps covers and loading, so re-added books reuse cached bitmaps
	 * without a new thread.
	 */
	public void clean() {
		books.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.fistxmlfill, parent, false);
		}
		BookModel book = books.get(position);
		((TextView) convertView.findViewById(R.id.txtzt)).setText(book.book_name);
		ImageView cover = (ImageView) convertView.findViewById(R.id.imgzt);
		// The tag records which address this ImageView now shows so a later load can find it. The
		// cached bitmap, or null while not loaded, replaces a recycled row's old cover.
		cover.setTag(book.out_book_pic);
		cover.setImageBitmap(covers.get(book.out_book_pic));
		loadCover(book.out_book_pic);
		return convertView;
	}

	private void loadCover(final String url) {
		// loading.add returns false for an address already started, so each address gets one
		// thread; null or empty addresses never load.
		if (url == null || url.length() == 0 || !loading.add(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = readCover(url);
				if (bitmap == null) {
					// On failure nothing is posted: covers gets no entry and the row stays without
					// a picture.
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						covers.put(url, bitmap);
						// Only rows on screen are checked; rows bound later pick the bitmap up
						// from covers in getView.
						for (int i = 0; i < listView.getChildCount(); i++) {
							ImageView cover = (ImageView) listView.getChildAt(i).findViewById(R.id.imgzt);
							if (cover != null && url.equals(cover.getTag())) {
								cover.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		}).start();
	}

	/** The cached file, else a download that is cached when the folder exists. */
	private static Bitmap readCover(String url) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/fei-dou-hair-img/");
		// The cache name is the part after the last slash, e.g. .../img/cover12.jpg maps to
		// cover12.jpg, so two addresses with the same last part share one file.
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		try {
			if (file.isFile()) {
				return BitmapFactory.decodeFile(file.getPath());
			}
			byte[] data = Jsoup.connect(url).userAgent("Mozilla").timeout(9000)
					.ignoreContentType(true).execute().bodyAsBytes();
			// The download is written only if the folder already exists. This class never creates
			// it, so until something else does (secondclass.saveImages does), every cover is
			// downloaded again.
			if (dir.isDirectory()) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
