/*
 * Serves as the app's home screen. Before anything is shown it makes sure an "auth" preference
 * exists, resets "fgview" to "list" and waits for FetchFeatured to store the featured list. Only
 * then does it build the ViewPager and its circle indicator. The public methods taking a View are
 * click handlers that open other screens. The two booking handlers read the shared "auth"
 * preference and send a signed-out user, one with an empty token, to LoginActivity. Leaving the
 * app by the back button takes two presses within two seconds.
 */
package com.fennebex.fennebex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;

public class MainActivity extends ActionBarActivity {
    Toolbar toolbar;
    SharedPreferences prefs;
    ViewPager viewpager;
    FragmentAdapter fadapter;
    Integer fpos;
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later, so only a
     * second press inside that window reaches super.onBackPressed().
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeCustom);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().hide();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Seeding an empty token makes a fresh install count as signed out, because every later
        // check compares "auth" with the empty string.
        if (!prefs.contains("auth")) {
            prefs.edit().putString("auth","").commit();
        }
        // Runs on every creation, so a different "fgview" value stored earlier does not survive a
        // restart of this activity.
        prefs.edit().putString("fgview", "list").commit();
        // The featured list is stored as "fimage" before the pager's pages read it.
        try {
            // get() keeps onCreate waiting until doInBackground returns. If waiting throws, the
            // trace is printed and the pager is still built, so its pages see whatever "fimage"
            // already held.
            new FetchFeatured().execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewpager = (ViewPager)findViewById(R.id.mainFragmentLoader);
        fadapter = new FragmentAdapter(getSupportFragmentManager());
        viewpager.setAdapter(fadapter);
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(viewpager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
     * The tapped view's content description picks the asset page and its title; for example "4"
     * opens promo.html titled "Promo Video". Any value outside "1" to "6" leaves both strings
     * empty, and StaticContent is still started with them.
     */
    public void showStaticContent(View v) {
        String url = "";
        String title = "";
        String contentDesc = v.getContentDescription().toString();
        switch (contentDesc) {
            case "1":
                url = "file:///android_asset/about.html";
                title = "About";
                break;
            case "2":
                url = "file:///android_asset/photography.html";
                title = "Photography";
                break;
            case "3":
                url = "file:///android_asset/videography.html";
                title = "Videography";
                break;
            case "4":
                url = "file:///android_asset/promo.html";
                title = "Promo Video";
                break;
            case "5":
                url = "file:///android_asset/other.html";
                title = "Other";
                break;
            case "6":
                url = "file:///android_asset/contact.html";
                title = "Get in touch";
                break;
        }
        Intent intent = new Intent(getBaseContext(), StaticContent.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        startActivity(intent);
    }

    public void customStartActivity(View v) {
        Intent myIntent = new Intent(getBaseContext(), LoginActivity.class);
        startActivity(myIntent);

    }

    public void showPlaylist(View v) {
        Intent myIntent = new Intent(getBaseContext(), Playlist.class);
        startActivity(myIntent);
    }

    /**
     * An empty "auth" token, as seeded in onCreate or cleared after a rejected request, routes to
     * LoginActivity with a hint instead of the booking list.
     */
    public void startBookingActivity(View v) {
        Intent myIntent;
        if (prefs.getString("auth","").equals("")) {
            myIntent = new Intent(getBaseContext(), LoginActivity.class);
            Toast.makeText(this, "Sign In to view bookings", Toast.LENGTH_SHORT).show();
        } else {
            myIntent = new Intent(getBaseContext(), BookingActivity.class);
        }

        startActivity(myIntent);

    }

    public void newBookingActivity(View v) {
        Intent myIntent;
        if (prefs.getString("auth","").equals("")) {
            myIntent = new Intent(getBaseContext(), LoginActivity.class);
            Toast.makeText(this, "Sign In to submit new booking", Toast.LENGTH_SHORT).show();
        } else {
            myIntent = new Intent(getBaseContext(), NewBookingActivity.class);
        }

        startActivity(myIntent);

    }


    public void usergalleryCheck(View v) {
        Intent intent = new Intent(getBaseContext(), UserAlbumActivity.class);
        startActivity(intent);

    }


    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        }
        else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // The Handler is created on the main thread, so the reset runs there too and needs no
            // synchronisation with onBackPressed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);

        }

    }

    /**
     * Stores the backend's featured list, a JSON array of {url, thumbnail}, as "fimage". A failed
     * request keeps the stored list.
     */
    public class FetchFeatured extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The reply is parsed as a JSONArray before it is stored, so a reply that is not a
                // JSON array throws before the commit, the same as a network failure.
                String res = HelperLib.post("https://app-host.example/featured.php", "");
                prefs.edit().putString("fimage", new JSONArray(res).toString()).commit();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }
    }
}
