/*
 * Draws one stroked arc per item on a single oval, giving each arc its item's start angle, sweep
 * and colour. setItems replaces the list and calls invalidate, and onDraw recomputes the stroke
 * and the oval from the view's current size.
 */
package com.brasanex.byetuo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brasanex.byetuo.Adapter.DrawItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring of arcs, one per DrawItem: its start angle, its sweep and its colour.
 */
public class RingView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private List<DrawItem> items = new ArrayList<DrawItem>();

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setItems(List<DrawItem> items) {
		this.items = items;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a sixth of the shorter side, and the oval is inset by half the stroke so
		// the band stays inside the view: a 120×120 view gets a stroke of 20 and an oval of (10,
		// 10, 110, 110).
		float stroke = Math.min(getWidth(), getHeight()) / 6f;
		paint.setStrokeWidth(stroke);
		RectF ring = new RectF(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		for (DrawItem item : items) {
			paint.setColor((int) item.getColor());
			canvas.drawArc(ring, item.getStartArc(), item.getDuration(), false, paint);
		}
	}
}
