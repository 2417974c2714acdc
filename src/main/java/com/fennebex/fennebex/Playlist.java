/*
 * Lists the studio's videos and opens a tapped one. LoadPlaylist posts an empty request. It fills
 * titles and videoUrls in one loop, so list position i matches videoUrls entry i. onPostExecute
 * shows the titles or a failure toast. A tap hands that url to whichever app handles an
 * ACTION_VIEW intent.
 */
package com.fennebex.fennebex;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The studio's videos, fetched from the backend as a JSON array of {title, url}. A tap opens the
 * video.
 */
public class Playlist extends AppCompatActivity {
    ListView videoList;
    /**
     * Filled by LoadPlaylist and read by the click listener, index for index with the titles
     * shown.
     */
    ArrayList<String> videoUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoList = new ListView(this);
        setContentView(videoList);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The intent has no component, so the video opens in another app, not in this one.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrls.get(position))));
            }
        });
        // Starts after the click listener is set. The list stays empty until onPostExecute sets an
        // adapter.
        new LoadPlaylist().execute();
    }

    /** Returns the video titles, or null when the request failed. */
    public class LoadPlaylist extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            try {
                // The reply must be a JSON array. Any other reply, or an entry without "title" or
                // "url", makes the catch return null.
                JSONArray videos = new JSONArray(HelperLib.post("https://app-host.example/playlist.php", ""));
                ArrayList<String> titles = new ArrayList<String>();
                for (int i = 0; i < videos.length(); i++) {
                    titles.add(videos.getJSONObject(i).getString("title"));
                    videoUrls.add(videos.getJSONObject(i).getString("url"));
                }
                return titles;
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> titles) {
            if (titles == null) {
                Toast.makeText(getBaseContext(), "Could not load the playlist", Toast.LENGTH_SHORT).show();
            } else {
                videoList.setAdapter(new ArrayAdapter<String>(Playlist.this, android.R.layout.simple_list_item_1, titles));
            }
        }
    }
}
