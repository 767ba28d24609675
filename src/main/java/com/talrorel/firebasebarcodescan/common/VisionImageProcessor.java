/*
 * Contract for processors that accept a bitmap, or a raw frame buffer plus its metadata, and draw
 * results onto an overlay.
 */
package com.talrorel.firebasebarcodescan.common;

import android.graphics.Bitmap;

import com.google.firebase.ml.common.FirebaseMLException;

import java.nio.ByteBuffer;

public interface VisionImageProcessor {
    void process(Bitmap bitmap, GraphicOverlay graphicOverlay);

    void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) throws FirebaseMLException;

    void stop();
}
