package pl.velrevia.gamelibrary;

import android.graphics.Bitmap;

/**
 * An image that Graphics loads and draws.
 */
public class Pixmap {
    final Bitmap bitmap;

    Pixmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
