/*
 * Draws the text of each image label on a graphic overlay, starting at a quarter of the overlay's
 * width and half its height and stacking each later label higher.
 */
package com.talrorel.firebasebarcodescan.ImageProcessor

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.google.firebase.ml.vision.label.FirebaseVisionImageLabel
import com.talrorel.firebasebarcodescan.common.GraphicOverlay

class LabelGraphic(private val overlay: GraphicOverlay, labels: List<FirebaseVisionImageLabel>) :
    GraphicOverlay.Graphic(overlay) {

    private val labels: List<FirebaseVisionImageLabel>

    private val textPaint = Paint().apply {
        color = Color.WHITE
        textSize = 60f
    }

    // Associates an Image Label instance with the overlay.
    init {
        this.labels = labels
    }

    @Synchronized
    override fun draw(canvas: Canvas) {
        // For a 1000 by 800 overlay the first label's baseline is at (250, 400) and the second at
        // (250, 338).
        var x = overlay.width / 4f
        var y = overlay.height / 2f

        for (label in labels) {
            canvas.drawText(label.text, x, y, textPaint)

            // Move up the canvas for the next label
            y -= 62f
        }
    }
}
