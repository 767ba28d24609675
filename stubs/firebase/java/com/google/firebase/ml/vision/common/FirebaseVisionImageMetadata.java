// Stand-in for com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata of Firebase ML Vision
// (firebase-ml-vision is not served here): the size of a camera frame handed over as a buffer.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    private final int width;
    private final int height;

    private FirebaseVisionImageMetadata(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private int width;
        private int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(width, height);
        }
    }
}
