/*
 * Draws a grey ring, a coloured arc running clockwise from the top over progress percent of the
 * ring, and the percentage as centred text, all sized from the smaller side of the view.
 */
package com.talnotec.zhixuan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间显示百分数（产品已售的百分比）。
 */
public class RoundProgressBar extends View {

	private int progress;
	private int textColor = 0xFFFF6600;
	/**
	 * Reused by every draw; onDraw resets style, width, colour and text settings each time.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 0 到 100 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// A 240 px square gives a 20 px stroke; the oval is inset by half the stroke (10 px) so
		// the ring's outer edge meets the bounds.
		float stroke = size / 12;
		oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(textColor);
		// -90 degrees is twelve o'clock, and dividing by 100f keeps the sweep fractional, so a
		// progress of 25 gives 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative and larger in size than descent, so subtracting half their sum moves
		// the baseline down and centres the text vertically on size / 2.
		canvas.drawText(progress + "%", size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
