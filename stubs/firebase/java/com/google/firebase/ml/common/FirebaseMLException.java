// Stand-in for com.google.firebase.ml.common.FirebaseMLException of Firebase ML Vision
// (firebase-ml-vision is not served here): the checked exception that VisionImageProcessor declares.
package com.google.firebase.ml.common;

public class FirebaseMLException extends Exception {
}
