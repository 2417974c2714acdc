/*
 * Fills grid or list cells with images. Each cell is the given layout's root, cast to ImageView,
 * and Picasso loads the item's url into it.
 */
package com.fennebex.fennebex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Gallery cells: each item's url loaded by Picasso into the ImageView of the given layout.
 */
public class ImageGridAdapter extends ArrayAdapter<ListItem> {
    private final int layout;

    public ImageGridAdapter(Context context, int layout, ArrayList<ListItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is offered. The layout's root must be an ImageView, or
        // this cast throws.
        ImageView imageView = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        // On a reused cell, Picasso replaces any load still pending for that ImageView, so a late
        // image does not land in the wrong cell.
        Picasso.with(getContext()).load(getItem(position).getUrl()).into(imageView);
        return imageView;
    }
}
