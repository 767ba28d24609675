// Stand-in for com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode of Firebase ML Vision
// (firebase-ml-vision is not served here): a detected barcode and the text it encodes.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {
    private final String rawValue;

    FirebaseVisionBarcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
