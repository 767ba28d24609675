/*
 * Lets a SignaturePad record finger strokes into one Path, the only state the activity and the
 * view share. Touches extend the path and redraw it. When done is chosen, the activity checks the
 * path, draws the view into a bitmap of its own size and encodes that for the result Intent before
 * finishing.
 */
package com.talrorel.mobilepos.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.io.ByteArrayOutputStream;

/**
 * The customer signs with a finger. Done returns RESULT_OK with "signatureData": the drawing as a
 * PNG in Base64 text, which goes on the order header. Up leaves without a signature.
 */
public class SignatureCapture extends BaseActivity {

    private SignaturePad pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Please sign");
        pad = new SignaturePad(this);
        setContentView(pad);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cash_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.done) {
            // Path.isEmpty stays true until onTouchEvent has added a stroke, so pressing done
            // before any touch shows the alert and keeps the activity open with no result set.
            if (pad.path.isEmpty()) {
                S2kUtility.getErrorAlert(this, "Please sign before continuing");
                return true;
            }
            // The bitmap takes the pad's current pixel size, so the image matches the screen;
            // ARGB_8888 uses four bytes per pixel, so 1080 by 600 is about 2.6 MB before
            // compression.
            Bitmap bitmap = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            // View.draw paints the pad's background and then calls onDraw, so the strokes land at
            // the coordinates they had on screen.
            pad.draw(canvas);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, and Bitmap.compress ignores the quality value for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            setResult(RESULT_OK, new Intent().putExtra("signatureData",
                    Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Draws the strokes of the finger. */
    static class SignaturePad extends View {
        final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignaturePad(Context ctx) {
            super(ctx);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every action other than ACTION_DOWN, including MOVE and UP, extends the current
            // stroke; for example, DOWN at (10,20) then MOVE at (15,28) adds a segment between
            // those points.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true consumes ACTION_DOWN, which is what lets the view receive the MOVE
            // and UP events that follow.
            return true;
        }
    }
}
