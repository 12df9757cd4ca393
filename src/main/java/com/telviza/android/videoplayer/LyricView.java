package com.telviza.android.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Shows the lyric lines around the current one, which is highlighted in the middle. */
public class LyricView extends TextView {
	private static final float LINE_HEIGHT = 40;

	private final Paint normal = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint current = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<LyricContent> sentences = new ArrayList<LyricContent>();
	private int index;

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normal.setTextAlign(Paint.Align.CENTER);
		normal.setTextSize(24);
		normal.setColor(Color.LTGRAY);
		current.setTextAlign(Paint.Align.CENTER);
		current.setTextSize(30);
		current.setColor(Color.YELLOW);
	}

	public void setSentenceEntities(List<LyricContent> sentences) {
		this.sentences = sentences == null ? new ArrayList<LyricContent>() : sentences;
		index = 0;
	}

	public void SetIndex(int index) {
		this.index = index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (sentences.isEmpty() || index < 0 || index >= sentences.size())
			return;
		float x = getWidth() / 2f, middle = getHeight() / 2f;
		canvas.drawText(sentences.get(index).getLyric(), x, middle, current);
		for (int i = index - 1, n = 1; i >= 0 && middle - n * LINE_HEIGHT > 0; i--, n++)
			canvas.drawText(sentences.get(i).getLyric(), x, middle - n * LINE_HEIGHT, normal);
		for (int i = index + 1, n = 1; i < sentences.size() && middle + n * LINE_HEIGHT < getHeight(); i++, n++)
			canvas.drawText(sentences.get(i).getLyric(), x, middle + n * LINE_HEIGHT, normal);
	}
}
