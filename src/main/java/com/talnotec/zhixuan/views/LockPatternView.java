/*
 * Draws a 3×3 grid and records a gesture pattern. onTouchEvent passes each touch position,
 * including batched historical points, to hit, which appends any unselected cell within reach. The
 * listener hears a start on down, each added cell, and the full pattern on up. onDraw reads the
 * same pattern list and the last finger position to draw lines between chosen cells, a trailing
 * line to the finger, and the circles.
 */
package com.talnotec.zhixuan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：手指按下开始，经过的点按顺序各记一次，抬起时报告画出的手势。
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点 */
	public static class Cell {
		/**
		 * Row and column range from 0 to 2; only the view creates cells, so each position has a
		 * single instance and list lookups compare by identity.
		 */
		private final int row, column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Index i holds row i / 3 and column i % 3; for example, index 5 is row 1, column 2.
	 */
	private final Cell[] cells = new Cell[9];
	/**
	 * Holds each cell at most once, in the order the finger reached them.
	 */
	private final List<Cell> pattern = new ArrayList<Cell>();
	private OnPatternListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 手指当前位置，未按下时为负 */
	private float touchX = -1, touchY = -1;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 9; i++) {
			cells[i] = new Cell(i / 3, i % 3);
		}
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void clearPattern() {
		// Also used at the start of a new gesture; the listener hears onPatternCleared every time.
		pattern.clear();
		invalidate();
		if (listener != null) {
			listener.onPatternCleared();
		}
	}

	private float centerX(Cell c) {
		// Splits the width into three equal columns; in a 300 px wide view, column 1 is centred at
		// 150.
		return (c.column + 0.5f) * getWidth() / 3;
	}

	private float centerY(Cell c) {
		return (c.row + 0.5f) * getHeight() / 3;
	}

	private float radius() {
		// The radius is 30% of one third of the smaller side, using integer division first: 300 px
		// gives 100 × 0.3 = 30, and 320 px gives 106 × 0.3 = 31.8.
		return Math.min(getWidth(), getHeight()) / 3 * 0.3f;
	}

	/** 手指在某点的半径内且该点未选过时加入手势 */
	private void hit(float x, float y) {
		// The touch radius is a third larger than the drawn one, so 30 px circles react within 40
		// px.
		float r = radius() * 4 / 3;
		for (Cell c : cells) {
			float dx = x - centerX(c), dy = y - centerY(c);
			// Squared distances avoid a square root. A cell already in the pattern is skipped, so
			// passing over it again adds nothing.
			if (!pattern.contains(c) && dx * dx + dy * dy <= r * r) {
				pattern.add(c);
				if (listener != null) {
					// The listener receives a copy, so changes it makes do not reach the view's
					// list.
					listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch clears the previous pattern first, so onPatternCleared arrives before
			// onPatternStart.
			if (!pattern.isEmpty()) {
				clearPattern();
			}
			if (listener != null) {
				listener.onPatternStart();
			}
			hit(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event may batch several points, and checking each one keeps a fast swipe from
			// skipping a cell between samples.
			for (int i = 0; i < event.getHistorySize(); i++) {
				hit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			hit(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			hit(event.getX(), event.getY());
			// A negative touchX tells onDraw to stop drawing the trailing line; touchY is left as
			// it is because only touchX is checked.
			touchX = -1;
			invalidate();
			// A lift that never touched a cell reports nothing.
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			return true;
		default:
			// Cancel and other actions remove the trailing line but keep the pattern and report
			// nothing.
			touchX = -1;
			invalidate();
			return true;
		}
		// Reached only after down and move, which set the end point of the trailing line.
		touchX = event.getX();
		touchY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		// The line width is one sixth of the circle radius.
		paint.setStrokeWidth(r / 6);
		paint.setColor(0xFF3399FF);
		// Starts at 1 so that each line joins a cell to the one chosen before it.
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
		}
		if (!pattern.isEmpty() && touchX >= 0) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
		}
		for (Cell c : cells) {
			boolean selected = pattern.contains(c);
			// The style is reset for every circle because the filled dot below leaves the paint in
			// FILL.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(selected ? 0xFF3399FF : Color.LTGRAY);
			canvas.drawCircle(centerX(c), centerY(c), r, paint);
			if (selected) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(c), centerY(c), r / 3, paint);
			}
		}
	}
}
