package com.talrorel.firebasebarcodescan.common;

/** The size of a camera preview frame handed to a VisionImageProcessor as a buffer. */
public class FrameMetadata {
    private final int width;
    private final int height;

    public FrameMetadata(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
