package com.talrorel.firebasebarcodescan.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** A view laid over the camera preview, for Graphics to draw on. */
public class GraphicOverlay extends View {

    /** Something drawn on the overlay, e.g. the labels found in a frame. */
    public abstract static class Graphic {
        public Graphic(GraphicOverlay overlay) {
        }

        public abstract void draw(Canvas canvas);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
