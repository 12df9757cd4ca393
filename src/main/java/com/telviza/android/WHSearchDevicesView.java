package com.telviza.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A radar: rings, and a sweep that turns while the search runs. */
public class WHSearchDevicesView extends View {
	private static final int FRAME_MS = 50;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean searching;
	private int angle;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			angle = (angle + 6) % 360;
			invalidate();
			if (searching)
				postDelayed(this, FRAME_MS);
		}
	};

	public WHSearchDevicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setColor(Color.rgb(0x3c, 0x8d, 0xbc));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(2);
		sweepPaint.setColor(Color.rgb(0x7f, 0xd3, 0xff));
		sweepPaint.setStrokeWidth(4);
	}

	public void setSearching(boolean on) {
		searching = on;
		removeCallbacks(turn);
		if (on)
			post(turn);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - 2;
		for (int i = 1; i <= 3; i++)
			canvas.drawCircle(cx, cy, r * i / 3, ringPaint);
		double a = Math.toRadians(angle);
		canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), sweepPaint);
	}
}
