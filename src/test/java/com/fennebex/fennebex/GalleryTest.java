/*
 * Covers the featured gallery, the full-screen image viewer, the user's albums and the video
 * playlist. The featured gallery is checked for its list/grid swap, which is stored in "fgview",
 * and for how a tap opens the viewer. Each screen hands the viewer a position, a "classFrom" value
 * and sometimes an album id. The viewer uses them to choose between the "fimage" and "albumImages"
 * lists in preferences. The screens that load data from the network are awaited before their
 * adapters are read.
 */
package com.fennebex.fennebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Passes a null view and uses the position as the id, so it only works because the listeners
     * read the position.
     */
    static void tap(AdapterView<?> view, int position) {
        view.performItemClick(null, position, position);
    }

    @Test
    public void featuredGallerySwapsListAndGridAndOpensTheViewer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment 1 is the featured gallery. Its adapters are already filled once setup returns,
        // so there is no wait here.
        View gallery = activity.getSupportFragmentManager().getFragments().get(1).getView();
        ListView list = (ListView) gallery.findViewById(R.id.featuredGalleryList);
        GridView grid = (GridView) gallery.findViewById(R.id.featuredGalleryGrid);
        assertEquals(4, list.getAdapter().getCount());
        // List items carry the full image address, while grid items carry the thumbnail address.
        assertEquals("http://app-host.example/gallery/wedding-1.jpg", ((ListItem) list.getAdapter().getItem(0)).getUrl());
        assertEquals("http://app-host.example/gallery/thumbs/event-3.jpg", ((ListItem) grid.getAdapter().getItem(2)).getUrl());

        Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.app_bar);
        // The gallery's menu shows while its page is the pager's current one.
        ((ViewPager) activity.findViewById(R.id.mainFragmentLoader)).setCurrentItem(1);
        // The gallery's toolbar menu is added only after the page change is handled on the looper,
        // hence the wait.
        Async.until(() -> toolbar.getMenu().size() > 0);
        MenuItem swap = toolbar.getMenu().getItem(0);
        assertEquals(R.id.action_swicth, swap.getItemId());
        // MainActivity starts in list mode, so the first swap turns it to grid. The icon always
        // shows the other mode, so grid mode shows the list icon.
        toolbar.getMenu().performIdentifierAction(R.id.action_swicth, 0);
        assertEquals("grid", prefs.getString("fgview", ""));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(R.drawable.listviewicon, shadowOf(swap.getIcon()).getCreatedFromResId());
        toolbar.getMenu().performIdentifierAction(R.id.action_swicth, 0);
        assertEquals("list", prefs.getString("fgview", ""));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(R.drawable.gridviewicon, shadowOf(swap.getIcon()).getCreatedFromResId());

        tap(grid, 2);
        Intent intent = Async.nextStarted();
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("pos", -1));
        // classFrom holds Class.toString(), which begins with "class ", not getName(). A receiver
        // comparing against it must use the same form.
        assertEquals(MainActivity.class.toString(), intent.getStringExtra("classFrom"));
    }

    @Test
    public void viewerOpensAtPosOverFeaturedOrAlbumImages() throws Exception {
        // "fimage" is an array of url/thumbnail objects. "albumImages" is a one-element array
        // whose object maps "album" plus the album id to that album's image list.
        prefs.edit().putString("fimage", "[{\"url\":\"a\",\"thumbnail\":\"ta\"},{\"url\":\"b\",\"thumbnail\":\"tb\"}]")
                .putString("albumImages", "[{\"album7\":[\"x\",\"y\",\"z\"],\"album8\":[\"w\"]}]").commit();
        Intent featured = new Intent().putExtra("pos", 1).putExtra("classFrom", MainActivity.class.toString());
        ViewPager pager = (ViewPager) Robolectric.buildActivity(FullScreenActivity.class, featured).setup().get().findViewById(R.id.view_pager);
        // From MainActivity the viewer pages through "fimage": 2 entries, opened at pos 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        Intent album = new Intent().putExtra("pos", 2).putExtra("albumid", "7").putExtra("classFrom", UserGalleryActivity.class.toString());
        pager = (ViewPager) Robolectric.buildActivity(FullScreenActivity.class, album).setup().get().findViewById(R.id.view_pager);
        // From UserGalleryActivity with albumid "7" it pages through "album7": 3 images, opened at
        // the last one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void userAlbumsAreStoredAndOpenTheirImages() throws Exception {
        // Signs in with the default account, which has albums; the album list is filled
        // asynchronously.
        Async.signIn();
        UserAlbumActivity albums = Robolectric.buildActivity(UserAlbumActivity.class).setup().get();
        Async.until(() -> albums.albumList.getAdapter() != null);
        assertEquals("Wedding day", albums.albumList.getAdapter().getItem(0));
        assertEquals(2, albums.albumList.getAdapter().getCount());
        // The album images are stored in the shape that FullScreenActivity reads in the previous
        // test, keyed "album8" for album id 8.
        JSONArray stored = new JSONArray(prefs.getString("albumImages", ""));
        assertEquals("http://app-host.example/albums/8/2.jpg", stored.getJSONObject(0).getJSONArray("album8").getString(1));

        tap(albums.albumList, 0);
        Intent intent = Async.nextStarted();
        assertEquals("7", intent.getStringExtra("albumid"));
        UserGalleryActivity gallery = Robolectric.buildActivity(UserGalleryActivity.class, intent).setup().get();
        // The gallery's grid is the content view's only child and has no id of its own.
        GridView grid = (GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        tap(grid, 1);
        intent = Async.nextStarted();
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("pos", -1));
        assertEquals("7", intent.getStringExtra("albumid"));
        assertEquals(UserGalleryActivity.class.toString(), intent.getStringExtra("classFrom"));
    }

    @Test
    public void aRejectedTokenSignsOutOfTheAlbums() {
        prefs.edit().putString("auth", "expired").commit();
        Robolectric.buildActivity(UserAlbumActivity.class).setup();
        Intent[] started = new Intent[1];
        // Polled because the redirect follows a network reply. The intent is captured because
        // nextStarted consumes it.
        Async.until(() -> (started[0] = Async.nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("", prefs.getString("auth", null));
    }

    @Test
    public void playlistListsTheVideosAndATapOpensOne() {
        Playlist playlist = Robolectric.buildActivity(Playlist.class).setup().get();
        Async.until(() -> playlist.videoList.getAdapter() != null);
        assertEquals(3, playlist.videoList.getAdapter().getCount());
        assertEquals("Wedding highlights", playlist.videoList.getAdapter().getItem(1));
        tap(playlist.videoList, 1);
        Intent intent = Async.nextStarted();
        // A tap hands the video's address to an ACTION_VIEW intent rather than opening a screen of
        // the app.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://app-host.example/video/wedding-highlights.mp4", intent.getDataString());
    }
}
