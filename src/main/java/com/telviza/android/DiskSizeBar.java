/*
 * Draws a storage usage bar: a rounded outline of the width and height passed to setParam, an
 * inset fill proportional to used space and colored by the free fraction, and a label with free
 * and total sizes. setParam only stores the values, so a caller must request layout or a redraw
 * itself. With totalSize 0 the view measures 10 by 5 and draws nothing.
 */
package com.telviza.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DiskSizeBar extends View{
	int width = 0;
	int height = 0;
	int totalSize = 0;
	int totalUnusedSize = 0;
	int barTop = 40;
	
	private Paint mPaint;
	
	public DiskSizeBar(Context context, AttributeSet attributeSet) {
		super(context,attributeSet);
		// Density comes from the static WHExplorerAty.explorerAty rather than the passed context,
		// so that instance must be set; barTop becomes 20dp.
		DensityUtil densityUtil = new DensityUtil(WHExplorerAty.explorerAty);
		barTop = densityUtil.dip2px(20);
		mPaint = new Paint();
		
		width = 0;
		height = 0;
		totalSize = 0;
		totalUnusedSize = 0;
	}

	public void setParam(int myWidth, int myHeight, int myTotalSize, int myTotalUnusedSize) {
		width = myWidth;
		height = myHeight;
		totalSize = myTotalSize;
		totalUnusedSize = myTotalUnusedSize;
	}
	
	/**
	 * EXACTLY uses the spec size, AT_MOST the smaller of default and spec (default 300 with limit
	 * 200 gives 200), and UNSPECIFIED the default.
	 */
	public int measureDimension(int defaultsize, int pMeasureSpec) {
		int mode = MeasureSpec.getMode(pMeasureSpec);
		int size = MeasureSpec.getSize(pMeasureSpec);
		int result = defaultsize;
		if (mode == MeasureSpec.EXACTLY)
		    result = size;
		else
		    if (mode == MeasureSpec.AT_MOST)
		        result = Math.min(defaultsize, size);
		return result;
	}

	@Override
	public void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);

		int mywidth = measureDimension(width, pWidthMeasureSpec);
		int myheight = measureDimension(height, pHeightMeasureSpec);
		
		if (totalSize == 0)
		{			
			setMeasuredDimension(10, 5);
		}
		else
		{
			setMeasuredDimension(mywidth, myheight);
		}
		
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawBar(canvas, mPaint);
		drawTitle(canvas, mPaint);
	}

	private void drawBar(Canvas canvas, Paint paint) {
		if (totalSize > 0)
		{
			int x = 0;
			int y = barTop;
			int barWidth = width;
			int barHeight = height;
			
			int left = x;
			int top = y;
			int right = x + barWidth;
			int bottom = top + barHeight;
			
			paint.setColor(Color.rgb(0x00, 0xc8, 0x00)); //Green

			RectF rect = new RectF();
			rect.left = left;
			rect.top = top;
			rect.right = right;
			rect.bottom = bottom;
			canvas.drawRoundRect(rect, 8f, 8f, mPaint);

			// The free fraction picks the fill color: below 0.15 red, below 0.25 yellow, otherwise
			// dark green; 100 free of 1000 gives 0.1, which is red.
			float percent = ( totalUnusedSize / (totalSize * 1.0f) );
			if (percent < 0.15f) {
				//Red
				paint.setColor(Color.rgb(0xc6, 0x00, 0x00));				
			}
			else if (percent < 0.25f) {
				//Yellow
				paint.setColor(Color.rgb(0xf2, 0xf2, 0x00));
			}
			else {
				//Green
				paint.setColor(Color.rgb(0x00, 0x84, 0x42));
			}
			
			int usedWidth;
			
			if (totalSize > 0)
				usedWidth = (int)( (long)(totalSize - totalUnusedSize) * width / (totalSize * 1.0f) );
			else
				usedWidth = barWidth;
			
			left = x;
			top = y;
			right = x + usedWidth;
			bottom = top + barHeight;

			rect.left = left;
			rect.top = top;
			rect.right = right;
			rect.bottom = bottom;
			
			// Shrinks the fill 3px on every side so the outline stays visible around it.
			rect.inset(3f, 3f);
			canvas.drawRoundRect(rect, 5f, 5f, mPaint);			
		}
	}

	private void drawTitle(Canvas canvas, Paint paint) {
		if (totalSize > 0)
		{
			float percent = ( totalUnusedSize / (totalSize * 1.0f) );
			if (percent < 0.25f && percent >= 0.15f) {
				mPaint.setColor(Color.GRAY);
			}
			else
				mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(DensityUtil.dip2px(10) * 1.0f);

			// 可用空间以MB计，超过512MB时换算为GB
			String unit = "MB";
			// Total is always divided by 1024 and shown as GB, while free stays in MB unless it is
			// above 512; for example, 2048 becomes 2 GB.
			float myTotalSize = totalSize / 1024.0f;
			float myTotalUnusedSize = totalUnusedSize;
			if (myTotalUnusedSize > 512)
			{
				myTotalUnusedSize /= 1024.0f;
				unit = "GB";
			}			
			// Stripping ".00" turns 2.00 into 2 but leaves 1.50 unchanged.
			String myTotalUnusedSizeStr = String.format("%.2f",myTotalUnusedSize).replace(".00", "");
			String myTotalSizeStr = String.format("%.2f",myTotalSize).replace(".00", "");

			String sizeTitle = String.format("%s%s%s%s%s%s", myTotalUnusedSizeStr,unit,"可用  ","共",myTotalSizeStr,"GB");
			canvas.drawText(sizeTitle, 12f, barTop + DensityUtil.dip2px(13), paint);
		}
	}
	
}
