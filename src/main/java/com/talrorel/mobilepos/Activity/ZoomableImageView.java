/*
 * Feeds every touch to a ScaleGestureDetector, whose onScale post-scales one shared Matrix about
 * the pinch focus and keeps the running total in zoom. Moves made outside a pinch translate the
 * same matrix, and both paths push it with setImageMatrix.
 */
package com.talrorel.mobilepos.Activity;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms with two fingers (1x to 5x of the fitted image) and pans with one
 * finger while zoomed. The first touch takes over the layout's fitting as the starting matrix.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so zoom stays between 1 and MAX_ZOOM: at zoom 4 a factor of 1.5
                // becomes min(1.5, 1.25) = 1.25, which gives exactly 5, and at zoom 1 a factor of
                // 0.8 becomes 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On the first touch the scale type is still the layout's, so its computed matrix is
        // copied as the 1x base; later touches skip this.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            zoom = 1f;
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && zoom > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Updated on every event, DOWN included, so the first pan step is measured from where the
        // finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
