/*
 * Runs LivePreview under Robolectric and feeds it a barcode image made with ZXing's
 * MultiFormatWriter. Two tests pass a Bitmap straight to the activity's own image processor. The
 * third sends a raw camera preview frame. Each checks whether the activity finished with RESULT_OK
 * and the decoded text in the "barcodeString" extra.
 */
package com.talrorel.firebasebarcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.talrorel.firebasebarcodescan.common.GraphicOverlay;
import com.talrorel.firebasebarcodescan.common.VisionImageProcessor;
import com.talrorel.mobilepos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Native graphics mode makes setPixel and eraseColor store real pixels, which the decoder needs to
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePreviewTest {

    /**
     * JUnit makes a new test instance per method, so each test gets a freshly set-up activity.
     */
    private final LivePreview activity = Robolectric.buildActivity(LivePreview.class).setup().get();

    /** Hands a bitmap to LivePreview's own processor and overlay, as LivePreview hands them camera frames. */
    private void scan(Bitmap bitmap) {
        // Reads the private field by reflection; renaming "imageProcessor" in LivePreview breaks
        // every bitmap test.
        VisionImageProcessor processor = ReflectionHelpers.getField(activity, "imageProcessor");
        processor.process(bitmap, (GraphicOverlay) activity.findViewById(R.id.graphicOverlay));
    }

    @Test
    public void qrCodeBitmapReturnsItsText() throws Exception {
        // A 300×300 matrix matches the bitmap size, so each pixel maps to one matrix cell.
        BitMatrix matrix = new MultiFormatWriter().encode("ITEM-4711", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        scan(bitmap);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ITEM-4711", shadowOf(activity).getResultIntent().getStringExtra("barcodeString"));
    }

    @Test
    public void blankBitmapGivesNoResult() {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // An all-white image holds no barcode, so the activity must stay open.
        bitmap.eraseColor(Color.WHITE);
        scan(bitmap);

        assertFalse(activity.isFinishing());
    }

    @Test
    public void code128CameraFrameReturnsItsText() throws Exception {
        SurfaceView preview = activity.findViewById(R.id.cameraPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calls every registered surfaceCreated callback by hand before the test reads the
        // activity's camera field.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // An NV21 frame: the luminance plane, then the colour plane at half height (grey).
        BitMatrix matrix = new MultiFormatWriter().encode("0012345678905", BarcodeFormat.CODE_128, size.width, size.height);
        // For example, a 640×480 preview gives 307,200 luminance bytes and a 460,800-byte frame;
        // the colour bytes are filled with 128.
        int area = size.width * size.height;
        byte[] frame = new byte[area * 3 / 2];
        Arrays.fill(frame, area, frame.length, (byte) 128);
        for (int i = 0; i < area; i++) {
            // Byte i is the pixel at column i % width and row i / width; bars get luminance 0 and
            // spaces 255.
            frame[i] = matrix.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0012345678905", shadowOf(activity).getResultIntent().getStringExtra("barcodeString"));
    }
}
