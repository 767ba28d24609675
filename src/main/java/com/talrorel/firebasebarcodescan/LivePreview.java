/*
 * Ties the android.hardware.Camera lifecycle to the preview SurfaceView: the camera opens and
 * starts when the surface is created, and stops and is released when it is destroyed. Each preview
 * frame goes to a BarcodeScanningProcessor, wrapped as a buffer along with the preview size read
 * at open time. The processor calls returnBarcode from its detection callback, which sets the
 * result and finishes. onPreviewFrame then skips later frames, and onDestroy stops the processor.
 */
package com.talrorel.firebasebarcodescan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.firebase.ml.common.FirebaseMLException;
import com.talrorel.firebasebarcodescan.ImageProcessor.BarcodeScanningProcessor;
import com.talrorel.firebasebarcodescan.common.FrameMetadata;
import com.talrorel.firebasebarcodescan.common.GraphicOverlay;
import com.talrorel.firebasebarcodescan.common.VisionImageProcessor;
import com.talrorel.mobilepos.R;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Shows the camera preview and hands each preview frame to a barcode processor. The first barcode
 * found ends the activity with RESULT_OK and its raw value in the extra "barcodeString".
 * The callers start it with the extra "mode" = "Barcode", the only mode there is.
 */
public class LivePreview extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "LivePreview";

    private VisionImageProcessor imageProcessor;
    private GraphicOverlay graphicOverlay;
    private Camera camera;
    private FrameMetadata frameMetadata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_preview);
        graphicOverlay = findViewById(R.id.graphicOverlay);
        SurfaceView preview = findViewById(R.id.cameraPreview);
        preview.getHolder().addCallback(this);
        // The method reference is the processor's only way back to this activity. Several frames
        // may still be in detection when the first barcode arrives, so returnBarcode can run more
        // than once.
        imageProcessor = new BarcodeScanningProcessor(this::returnBarcode);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        // The size is read once here and every frame is described with it for as long as this
        // camera stays open.
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameMetadata = new FrameMetadata(size.width, size.height);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "Could not show the camera preview: " + e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is cleared before stopping and releasing, so no frame is delivered to a
        // released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** A preview frame (NV21) from the camera. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Once returnBarcode has called finish, frames that still arrive are dropped instead of
        // being sent for detection.
        if (isFinishing()) {
            return;
        }
        try {
            // ByteBuffer.wrap shares the camera's array without copying it.
            imageProcessor.process(ByteBuffer.wrap(data), frameMetadata, graphicOverlay);
        } catch (FirebaseMLException e) {
            Log.e(TAG, "Failed to process the frame: " + e);
        }
    }

    private void returnBarcode(String barcode) {
        setResult(RESULT_OK, new Intent().putExtra("barcodeString", barcode));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageProcessor.stop();
    }
}
