// Stand-in for com.google.firebase.ml.vision.label.FirebaseVisionImageLabel of Firebase ML Vision
// (firebase-ml-vision is not served here): an image label, of which LabelGraphic draws the text.
// No image labeler is stood in, so nothing makes labels yet.
package com.google.firebase.ml.vision.label;

public class FirebaseVisionImageLabel {
    private String text = "";

    public String getText() {
        return text;
    }
}
