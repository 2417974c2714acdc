/*
 * Pairs a decoded Bitmap with its title. This file defines only the fields and the constructor.
 */
package com.fennebex.fennebex;

import android.graphics.Bitmap;

/**
 * A decoded image with its label, as FullScreenActivity.getData builds them.
 */
public class ImageItem {
    Bitmap image;
    String title;

    public ImageItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }
}
