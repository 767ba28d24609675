// Stand-in for com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector of Firebase ML Vision
// (firebase-ml-vision is not served here). Detection hands the image's pixels to zxing
// (com.google.zxing:core), which decodes one barcode of any format it knows. It runs on the calling
// thread, so the returned Task is already complete.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionBarcodeDetector implements Closeable {

    /** Made by FirebaseVision.getVisionBarcodeDetector(). */
    public FirebaseVisionBarcodeDetector() {
    }

    /** The barcodes found in the image; an empty list when there is none. */
    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        try {
            barcodes.add(new FirebaseVisionBarcode(new MultiFormatReader().decode(binaryBitmap).getText()));
        } catch (ReaderException e) {
            // zxing found no readable barcode: Firebase reports that as an empty list.
        }
        return Tasks.forResult(barcodes);
    }

    /** The stand-in holds no native detector, so there is nothing to release. */
    @Override
    public void close() throws IOException {
    }
}
