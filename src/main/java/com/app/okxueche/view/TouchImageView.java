package com.app.okxueche.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A zoomable image: initImageView fits the loaded picture to the screen, two fingers zoom it
 * (1x to 4x of the fit), one finger drags it, and a single tap calls OnClick.
 */
public class TouchImageView extends ImageView {
    public interface OnClick {
        void onClick();
    }

    private final Matrix matrix = new Matrix();
    private float fitScale = 1, scale = 1;
    private OnClick onClick;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float next = Math.max(fitScale, Math.min(fitScale * 4, scale * d.getScaleFactor()));
                matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onClick != null)
                    onClick.onClick();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Scales the current picture to fit width x height and centres it. */
    public void initImageView(int width, int height) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        fitScale = scale = Math.min(width / (float) d.getIntrinsicWidth(), height / (float) d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - d.getIntrinsicWidth() * scale) / 2, (height - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
