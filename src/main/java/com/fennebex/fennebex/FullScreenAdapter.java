/*
 * Feeds a ViewPager one full-screen image per ListItem. Each page is a new ImageView that Picasso
 * fills asynchronously from the item's url. The view itself serves as the page key, so
 * instantiateItem, isViewFromObject and destroyItem must all agree on it.
 */
package com.fennebex.fennebex;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * FullScreenActivity's pages: one image a page, loaded by Picasso from the item's url.
 */
public class FullScreenAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<ListItem> items;

    public FullScreenAdapter(Activity activity, int pagerId, ArrayList<ListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the view it added as the
        // page's key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        // Picasso loads asynchronously, so the page is added empty and shows the image once
        // loading completes.
        Picasso.with(activity).load(items.get(position).getUrl()).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem added. The pager supplies it as object.
        container.removeView((View) object);
    }
}
