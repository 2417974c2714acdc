/*
 * Shows one album's images in a three-column grid and opens a tapped image full screen. It reads
 * the stored "albumImages" array and takes element 0's entry for "album" plus the "albumid" extra.
 * The urls become ListItems for ImageGridAdapter. A tap passes the position, the album id and this
 * class's name to FullScreenActivity.
 */
package com.fennebex.fennebex;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A grid of one user album's images, the "albumid" extra's entry of "albumImages". A tap opens
 * that image full screen.
 */
public class UserGalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the click listener can pass the same id on to FullScreenActivity.
        final String albumid = getIntent().getStringExtra("albumid");
        ArrayList<ListItem> gridData = new ArrayList<ListItem>();
        try {
            // A missing preference leaves an empty string, whose parse throws. An album id absent
            // from the map also throws. Either way the catch leaves gridData empty and the grid
            // shows nothing.
            JSONArray albumImages = new JSONArray(PreferenceManager.getDefaultSharedPreferences(this).getString("albumImages", ""));
            // Album id "3" looks up the key "album3", the form UserAlbumActivity stores.
            JSONArray images = albumImages.getJSONObject(0).getJSONArray("album" + albumid);
            for (int i = 0; i < images.length(); i++) {
                ListItem item = new ListItem();
                item.setUrl(images.getString(i));
                gridData.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        setContentView(gridView);
        gridView.setAdapter(new ImageGridAdapter(this, R.layout.featured_grid_layout, gridData));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Intent myIntent = new Intent(getBaseContext(), FullScreenActivity.class);
                // position is the tapped cell's index, which is the same as the image's index in
                // the album's url array.
                myIntent.putExtra("pos", position);
                myIntent.putExtra("albumid", albumid);
                // Class.toString gives "class " followed by the full class name, not the simple
                // name.
                myIntent.putExtra("classFrom", UserGalleryActivity.class.toString());
                startActivity(myIntent);
            }
        });
    }
}
