/*
 * Shows the featured gallery two ways, as a list of full-size image URLs and a grid of thumbnail
 * URLs, both parsed from the JSON array in the "fimage" preference. onCreateView loads both URL
 * arrays first, then wraps them in ListItem lists for the list and grid adapters. Tapping a grid
 * cell opens FullScreenActivity at that index, and that activity parses "fimage" again itself. A
 * menu action toggles which view is visible and stores the choice in "fgview".
 */
package com.fennebex.fennebex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFeaturedGallery  extends Fragment {
    SharedPreferences prefs;
    private GridView mGridView;
    private ImageGridAdapter mGridAdapter;
    ListView list;
    private Menu menu;
    Toolbar toolbar;
    String[] imageUrls;
    String[] thumbUrls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_featured_layout, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.app_bar);
        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        parentActivity.setTitle("Featured Gallery");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The fragment's own toolbar becomes the activity's action bar, with the home button
        // turned off.
        parentActivity.setSupportActionBar(toolbar);
        parentActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        parentActivity.getSupportActionBar().setHomeButtonEnabled(false);

        // These two loaders must run before getListData and getGridData, which iterate imageUrls
        // and thumbUrls and need them non-null.
        getFeaturedImages();
        getFeaturedThumbs();
        ArrayList<ListItem> listData = getListData();
        ListView listView = (ListView) rootView.findViewById(R.id.featuredGalleryList);
        listView.setAdapter(new ImageListAdapter(getActivity(), listData));

        //Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ListItem item = (ListItem)listView.getItemAtPosition(position);
            }
        });



        ArrayList<ListItem> gridData = getGridData();
        GridView gridView = (GridView) rootView.findViewById(R.id.featuredGalleryGrid);
        ImageGridAdapter gridAdapter = new ImageGridAdapter(getActivity(), R.layout.featured_grid_layout, gridData);
        gridView.setAdapter(gridAdapter);

        //open photo on click from grid view
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                Intent myIntent = new Intent(getActivity(), FullScreenActivity.class);

                // "pos" is the grid index, but FullScreenActivity builds its pages from "url"
                // fields while this grid uses "thumbnail" fields. The index therefore points at
                // the same image only when every entry has both fields; an entry missing one of
                // them shifts later positions.
                myIntent.putExtra("pos", position);
                // The MainActivity class string makes FullScreenActivity load featured images
                // instead of an album.
                myIntent.putExtra("classFrom",MainActivity.class.toString());
                startActivity(myIntent);
            }
        });


        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater)
    {
        // switchView changes the first menu item's icon through this field, so this method must
        // have run before switchView is called.
        menu=m;
        inflater.inflate( R.menu.menu_main, m);
        super.onCreateOptionsMenu(m, inflater);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_swicth) {
            switchView();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Declaring the options menu on each resume leads the host to call onCreateOptionsMenu,
        // which is where menu is set.
        setHasOptionsMenu(true);
        super.onResume();
        Log.d("TAG", "onResume");

    }

    /**
     * Reads the URL's content as a stream and decodes it into a Drawable; try-with-resources
     * closes the stream. Any exception, whether from the URL, the network or decoding, is caught
     * and null is returned.
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        Drawable d = null;
        try {
            try (InputStream is = (InputStream) new URL(url).getContent()) {
                d = Drawable.createFromStream(is, "src name");
            }
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * Wraps each full-size URL in a ListItem in array order; an empty imageUrls gives an empty
     * list.
     */
    private ArrayList<ListItem> getListData() {
        ArrayList<ListItem> listData =new ArrayList<>();

        for (int i = 0; i < imageUrls.length; i++) {
            ListItem imageData =new ListItem();
            imageData.setUrl(imageUrls[i]);
            listData.add(imageData);
        }
        return listData;
    }

    private ArrayList<ListItem> getGridData() {
        ArrayList<ListItem> listData =new ArrayList<>();

        for (int i = 0; i < thumbUrls.length; i++) {
            ListItem imageData =new ListItem();
            imageData.setUrl(thumbUrls[i]);
            listData.add(imageData);
        }
        return listData;
    }

    /**
     * Expects "fimage" to hold a JSON array of objects with a "url" field. The default "0" is not
     * an array, so parsing throws and imageUrls ends empty. Objects without "url" are skipped.
     */
    private void getFeaturedImages(){
        String imagesJson = "";
        try {
            // If prefs were null, the caught NullPointerException leaves imagesJson as "", which
            // the JSONArray constructor rejects, so imageUrls ends empty.
            imagesJson = prefs.getString("fimage", "0");

        } catch (NullPointerException e) {
        }
        ArrayList<String> arr = new ArrayList<String>();
        if (imagesJson!=null){
            JSONArray imageArray = null;
            try {
                imageArray = new JSONArray(imagesJson);
                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject c = null;
                    try {
                        c = imageArray.getJSONObject(i);
                        // The catch is per entry, so an object without "url" is skipped and the
                        // loop continues. For [{"url":"a"},{"thumbnail":"t"}] the result is ["a"].
                        arr.add(c.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        imageUrls = arr.toArray(new String[arr.size()]);
    }

    /**
     * Same parse as getFeaturedImages but reads "thumbnail". An empty or missing preference gives
     * an empty thumbUrls.
     */
    private void getFeaturedThumbs(){
        String imagesJson = "";
        try {
            imagesJson = prefs.getString("fimage", "0");

        } catch (NullPointerException e) {
        }
        ArrayList<String> arr = new ArrayList<String>();
        if (imagesJson!=null){
            JSONArray imageArray = null;
            try {
                imageArray = new JSONArray(imagesJson);
                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject c = null;
                    try {
                        c = imageArray.getJSONObject(i);
                        arr.add(c.getString("thumbnail"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        thumbUrls = arr.toArray(new String[arr.size()]);
    }

    private void switchView(){
        // A missing "fgview" reads as "", which is not "list", so the first tap stores "list" and
        // shows the list view.
        if(prefs.getString("fgview","").equals("list")){
            // commit writes synchronously before the views change, so the stored mode matches the
            // visible view.
            prefs.edit().putString("fgview","grid").commit();
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.listviewicon));
            getView().findViewById(R.id.featuredGalleryGrid).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.featuredGalleryList).setVisibility(View.GONE);
        }else
        {
            prefs.edit().putString("fgview","list").commit();
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.gridviewicon));
            getView().findViewById(R.id.featuredGalleryList).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.featuredGalleryGrid).setVisibility(View.GONE);
        }
    }
}
