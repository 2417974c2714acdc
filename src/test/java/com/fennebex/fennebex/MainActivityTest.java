/*
 * Checks what MainActivity does on start. It fills a two-page pager with the home and
 * featured-gallery fragments and resets or seeds "auth", "fgview" and "fimage". The tests also
 * cover the two-press back exit, the home views that depend on whether "auth" is empty, and how a
 * static-page entry opens StaticContent with an asset URL. Looper time is advanced explicitly so
 * that the back-press window can run out.
 */
package com.fennebex.fennebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void homePagerSeedsPrefsAndExitsOnSecondBackWithinTwoSeconds() throws Exception {
        // Set to "grid" so the assertion below shows that start-up resets it to "list".
        prefs.edit().putString("fgview", "grid").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainFragmentLoader);
        assertTrue(pager.getAdapter() instanceof FragmentAdapter);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof FragmentHome);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof FragmentFeaturedGallery);
        // A missing token is seeded as an empty string, which other screens treat as signed out.
        assertEquals("", prefs.getString("auth", null));
        assertEquals("list", prefs.getString("fgview", null));
        assertEquals(4, new JSONArray(prefs.getString("fimage", "")).length());

        // The first press only warns. After 2.1 s of looper time the window has passed, so the
        // next press warns again instead of exiting. A third press within the window finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeShowsSignInOrArchiveAndLoadsTheFeaturedImage() {
        // The root view reaches the home fragment's views. Without a token, sign-in shows and the
        // archive is hidden; the featured image arrives asynchronously.
        final View home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.featuredHomeImg).getRootView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.signin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.archive).getVisibility());
        Async.until(() -> ((ImageView) home.findViewById(R.id.featuredHomeImg)).getDrawable() != null);

        prefs.edit().putString("auth", "token").commit();
        // With a non-empty "auth" value, the views swap: archive shows and sign-in is hidden.
        View signedIn = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.signin).getRootView();
        assertEquals(View.GONE, signedIn.findViewById(R.id.signin).getVisibility());
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.archive).getVisibility());
    }

    @Test
    public void staticPageOpensItsAssetUnderItsTitle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches content descriptions that contain "3", ignoring case. The
        // first match is the entry that opens the videography page.
        activity.getWindow().getDecorView().findViewsWithText(views, "3", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
        Intent intent = Async.nextStarted();
        assertEquals(StaticContent.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/videography.html", intent.getStringExtra("URL"));

        StaticContent page = Robolectric.buildActivity(StaticContent.class, intent).setup().get();
        assertEquals("Videography", page.getTitle());
        // The WebView is the content view's only child. The shadow records the URL last loaded
        // into it, which is the asset passed in as "URL".
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/videography.html", shadowOf(webView).getLastLoadedUrl());
    }
}
