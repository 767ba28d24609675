/*
 * Turns either a bitmap or a raw camera buffer into a FirebaseVisionImage and runs one shared
 * barcode detector on it. Both process methods meet in detect, which reports back only when
 * detection succeeds and finds at least one barcode. The buffer path builds the image metadata
 * from FrameMetadata's width and height alone. stop closes the detector that every earlier call
 * used.
 */
package com.talrorel.firebasebarcodescan.ImageProcessor;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.talrorel.firebasebarcodescan.common.FrameMetadata;
import com.talrorel.firebasebarcodescan.common.GraphicOverlay;
import com.talrorel.firebasebarcodescan.common.VisionImageProcessor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

/** Looks for a barcode in each image and hands the first one's raw value to onBarcode. */
public class BarcodeScanningProcessor implements VisionImageProcessor {
    private static final String TAG = "BarcodeScanProc";

    /**
     * One detector per processor, created when the processor is built and shared by every call
     * until stop closes it.
     */
    private final FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance().getVisionBarcodeDetector();
    private final Consumer<String> onBarcode;

    public BarcodeScanningProcessor(Consumer<String> onBarcode) {
        this.onBarcode = onBarcode;
    }

    @Override
    public void process(Bitmap bitmap, GraphicOverlay graphicOverlay) {
        detect(FirebaseVisionImage.fromBitmap(bitmap));
    }

    @Override
    public void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        // Only width and height are set; no format or rotation is given to the builder here.
        FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder()
                .setWidth(frameMetadata.getWidth())
                .setHeight(frameMetadata.getHeight())
                .build();
        detect(FirebaseVisionImage.fromByteBuffer(data, metadata));
    }

    private void detect(FirebaseVisionImage image) {
        // Detection runs asynchronously and only a success listener is attached, so a failed
        // detection produces no callback. When several barcodes are found, only the first in the
        // returned list is reported.
        detector.detectInImage(image).addOnSuccessListener(barcodes -> {
            if (!barcodes.isEmpty()) {
                onBarcode.accept(barcodes.get(0).getRawValue());
            }
        });
    }

    @Override
    public void stop() {
        try {
            detector.close();
        } catch (IOException e) {
            // An IOException from close is only logged, not rethrown.
            Log.e(TAG, "Exception thrown while trying to close the barcode detector: " + e);
        }
    }
}
