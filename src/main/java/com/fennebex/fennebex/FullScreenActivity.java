package com.fennebex.fennebex;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen pager of images. The image source is chosen by the "classFrom" extra and the start
 * page by "pos".
 */
public class FullScreenActivity extends AppCompatActivity {
    Integer pos;
    String callingActivity;
    String[] imageUrls;
    SharedPreferences prefs;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bundle = getIntent().getExtras();
        // Extras must be present. getInt returns 0 when "pos" is absent, so the pager opens on the
        // first image.
        pos = getIntent().getExtras().getInt("pos");
        callingActivity = getIntent().getExtras().getString("classFrom");
        String albumid = bundle.getString("albumid");
        // "classFrom" must be non-null. Any value other than these two leaves imageUrls null, and
        // getListData then cannot iterate it.
        if(callingActivity.equals(MainActivity.class.toString())){
            getFeaturedImages();
        }else if (callingActivity.equals(UserGalleryActivity.class.toString())){
            getUserAlbumImages(albumid);
        }

        // Must follow the loaders above, since it reads imageUrls.
        ArrayList<ListItem> listData = getListData();
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        ProgressBar pb=(ProgressBar)findViewById(R.id.imgProgress);
        FullScreenAdapter adapter = new FullScreenAdapter(FullScreenActivity.this, R.id.view_pager, listData);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos, true);
        pb.setVisibility(View.GONE);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_full_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Decodes every drawable in R.array.image_ids and labels them "Image#0", "Image#1" and so on.
     * The -1 is returned for an entry that is not a resource.
     */
    private ArrayList<ImageItem> getData() {
        final ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
        // retrieve String drawable array
        TypedArray imgs = getResources().obtainTypedArray(R.array.image_ids);

        for (int i = 0; i < imgs.length(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgs.getResourceId(i, -1));
            imageItems.add(new ImageItem(bitmap, "Image#" + i));
        }
        return imageItems;
    }

    /**
     * Must parse "fimage" in the same order as FragmentFeaturedGallery, so the passed "pos" points
     * at the tapped image.
     */
    private void getFeaturedImages(){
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



    private ArrayList<ListItem> getListData() {
        ArrayList<ListItem> listData =new ArrayList<>();

        for (int i = 0; i < imageUrls.length; i++) {
            ListItem imageData =new ListItem();
            imageData.setUrl(imageUrls[i]);
            listData.add(imageData);
        }
        return listData;
    }

    /**
     * "albumImages" holds a JSON array whose first object maps "album<id>" to an array of URL
     * strings. For example, albumId "7" reads key "album7". A missing key or bad JSON leaves
     * imageUrls empty.
     */
    private void getUserAlbumImages(String albumId){
        String albumImages = "";
        try {
            albumImages = prefs.getString("albumImages", "");

        } catch (NullPointerException e) {
        }
        ArrayList<String> arr = new ArrayList<String>();
        if (albumImages!=null){
            try {
                JSONArray jsonArr = new JSONArray(albumImages);
                JSONObject album =jsonArr.getJSONObject(0);
                JSONArray c = album.getJSONArray("album"+albumId);
                for (int i=0;i<c.length();i++){
                    arr.add(c.getString(i));
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        imageUrls = arr.toArray(new String[arr.size()]);
    }
}
