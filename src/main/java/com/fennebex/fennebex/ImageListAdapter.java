/*
 * Sets ImageGridAdapter's cell layout to featured_grid_layout for the featured list.
 */
package com.fennebex.fennebex;

import android.content.Context;

import java.util.ArrayList;

/**
 * Rows of the featured list, one image each, in the gallery's image cell.
 */
public class ImageListAdapter extends ImageGridAdapter {

    public ImageListAdapter(Context context, ArrayList<ListItem> items) {
        super(context, R.layout.featured_grid_layout, items);
    }
}
