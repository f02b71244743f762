package com.valnorix.flydoumangguo.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 百分比进度条: a bar across the top of the page, filled to the load progress, with the
 * percentage written at its end.
 */
final class ProgressView extends View {
	private final Paint barPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress = 0;

	ProgressView(Context context) {
		super(context);
		barPaint.setColor(Color.rgb(30, 110, 200));
		textPaint.setColor(Color.WHITE);
		setBackgroundColor(Color.argb(100, 0, 0, 0));
	}

	/** progress is 0..100 */
	void setProgress(int progress) {
		// Clamped: -5 shows as 0, 130 as 100.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Multiplying first keeps precision: a 480 px wide bar at 45% fills 216 px.
		int w = getWidth() * progress / 100;
		canvas.drawRect(0, 0, w, getHeight(), barPaint);
		// Text size is 90% of the bar height, with the baseline at 85%.
		textPaint.setTextSize(getHeight() * 0.9f);
		String text = progress + "%";
		// The label ends where the fill ends; at low progress it is held at the left edge rather
		// than pushed off screen.
		float x = Math.max(0, w - textPaint.measureText(text));
		canvas.drawText(text, x, getHeight() * 0.85f, textPaint);
	}
}
