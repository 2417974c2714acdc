/*
 * Lists the signed-in user's albums and opens a tapped album's gallery. LoadAlbums posts the
 * stored "auth" token. It records each album's id in albumIds in the same order as the titles it
 * returns, and stores every album's image urls under "albumImages" before the list is shown. A
 * rejected token clears "auth". onPostExecute checks that first and sends the user to login.
 */
package com.fennebex.fennebex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's albums. They are fetched with the "auth" token and stored as "albumImages"
 * ([{"album<id>": [url, ...], ...}]), which UserGalleryActivity and FullScreenActivity read. A
 * rejected token signs the user out and opens login.
 */
public class UserAlbumActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before LoadAlbums starts, because the task reads and writes it.
     */
    SharedPreferences prefs;
    ListView albumList;
    /**
     * albumIds entry i is the id of list row i, because LoadAlbums adds ids and titles in the same
     * loop.
     */
    ArrayList<String> albumIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        albumList = new ListView(this);
        setContentView(albumList);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getBaseContext(), UserGalleryActivity.class);
                // The gallery uses this id to build its key into "albumImages", so the two must
                // match.
                intent.putExtra("albumid", albumIds.get(position));
                startActivity(intent);
            }
        });
        new LoadAlbums().execute();
    }

    /** Returns the album titles, or null when the request failed. */
    public class LoadAlbums extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            try {
                // An empty token is sent when none is stored, and onPostExecute then opens login.
                String sid = URLEncoder.encode(prefs.getString("auth", ""), "UTF-8");
                JSONObject c = new JSONObject(HelperLib.post("https://app-host.example/userAlbums.php", "sid=" + sid));
                if (!c.getString("auth").equals("1")) {
                    // commit is synchronous, so the cleared token is visible to onPostExecute.
                    prefs.edit().putString("auth", "").commit();
                    return null;
                }
                // Each album needs "id", "title" and "images". A missing key throws, and the catch
                // returns null for the whole list.
                JSONArray albums = c.getJSONArray("albums");
                JSONObject albumImages = new JSONObject();
                ArrayList<String> titles = new ArrayList<String>();
                for (int i = 0; i < albums.length(); i++) {
                    JSONObject album = albums.getJSONObject(i);
                    albumIds.add(album.getString("id"));
                    titles.add(album.getString("title"));
                    // For example, id "3" with images ["u1","u2"] becomes the key "album3" mapped
                    // to ["u1","u2"].
                    albumImages.put("album" + album.getString("id"), album.getJSONArray("images"));
                }
                // The map is stored as a one-element array, so readers take element 0. It is
                // committed before returning, so a gallery opened from the list finds it.
                prefs.edit().putString("albumImages", new JSONArray().put(albumImages).toString()).commit();
                return titles;
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> titles) {
            // The token is checked first, so a rejected token leads to login rather than the
            // generic failure toast.
            if (prefs.getString("auth", "").equals("")) {
                Toast.makeText(getBaseContext(), "Sign In to view albums", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                finish();
            } else if (titles == null) {
                Toast.makeText(getBaseContext(), "Could not load albums", Toast.LENGTH_SHORT).show();
            } else {
                albumList.setAdapter(new ArrayAdapter<String>(UserAlbumActivity.this, android.R.layout.simple_list_item_1, titles));
            }
        }
    }
}
