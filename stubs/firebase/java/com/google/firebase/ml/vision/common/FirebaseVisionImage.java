// Stand-in for com.google.firebase.ml.vision.common.FirebaseVisionImage of Firebase ML Vision
// (firebase-ml-vision is not served here): an image to run detection on, from a Bitmap or from a
// camera frame buffer. A frame buffer (NV21, as android.hardware.Camera delivers it) starts with its
// luminance plane of width x height bytes; the stand-in keeps that plane as a grey Bitmap.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    public static FirebaseVisionImage fromByteBuffer(ByteBuffer byteBuffer, FirebaseVisionImageMetadata metadata) {
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = byteBuffer.get(i) & 0xFF;
            pixels[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
        return new FirebaseVisionImage(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
