package com.app.okxueche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 虚线分隔线：在视图中线上画一条横向虚线
 */
public class DashedLine extends View {
	private Paint paint = new Paint();

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFC9CACA);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setPathEffect(new DashPathEffect(new float[] { 8, 6 }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		canvas.drawLine(0, y, getWidth(), y, paint);
	}
}
