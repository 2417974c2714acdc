/*
 * Drives the app from standard input and prints each screen as text. start pushes MainActivity
 * onto screens, then passes every input line through act and then settle. settle advances the main
 * looper and turns each activity the app started into a new screen on top of the stack. It also
 * drops finishing screens and prints the top one through shown and describe. find searches the
 * same shown views, so a command can reach only what was just printed. screens and toasts carry
 * state from one call to the next.
 */
package com.fennebex.fennebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric, its host here, from its launcher MainActivity, and
 * prints what the screen shows. Each line of standard input acts on the screen, which is then
 * printed again:
 *   tap TEXT        taps the first shown view whose text, content description or id is TEXT
 *   item N          taps entry N (from 0) of the shown list or grid
 *   type ID TEXT    types TEXT into field ID, or picks TEXT in spinner ID
 *   date Y-M-D      picks that date in the open date picker
 *   menu TITLE      taps the toolbar's menu item TITLE
 *   page N          swipes the pager to page N (0 home, 1 featured gallery)
 *   back            presses BACK
 * With no input it prints the home screen and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The activity stack as this driver tracks it, with the shown screen on top. settle pushes
     * started activities and pops finishing ones.
     */
    final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * The toast count already printed, so settle prints only a toast that is new since the last
     * screen.
     */
    int toasts;

    @Test
    public void start() throws Exception {
        // setup takes MainActivity through create, start and resume before the first settle prints
        // it.
        screens.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Stops at the end of input or once every screen has closed. With no input, only the home
        // screen from the settle above is printed.
        for (String line; !screens.isEmpty() && (line = in.readLine()) != null; ) {
            try {
                // Splitting at most once keeps the rest of the line whole, so "tap Book now" looks
                // for the text "Book now".
                act(line.trim().split(" ", 2));
            } catch (RuntimeException e) {
                // A bad command, or a view of an unexpected type, prints "?" with the exception
                // and the session goes on. settle still runs afterwards.
                System.out.println("  ? " + e);
            }
            settle();
        }
    }

    void act(String[] w) {
        String rest = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap": find(rest, null).performClick(); break;
            case "item":
                // Takes the first AdapterView in traversal order. The position is not checked
                // against the item count.
                AdapterView<?> list = (AdapterView<?>) find(null, AdapterView.class);
                list.performItemClick(null, Integer.parseInt(rest), 0);
                break;
            case "type":
                // "type note hello there" gives the id "note" and the text "hello there".
                w = rest.split(" ", 2);
                View field = find(w[0], null);
                if (field instanceof Spinner) {
                    Spinner spinner = (Spinner) field;
                    for (int i = 0; i < spinner.getCount(); i++) {
                        // There is no break, so if several entries equal the text, the last one
                        // stays selected. If none matches, the selection is unchanged.
                        if (spinner.getItemAtPosition(i).toString().equals(w[1])) spinner.setSelection(i);
                    }
                } else {
                    ((TextView) field).setText(w.length > 1 ? w[1] : "");
                }
                break;
            case "date":
                String[] ymd = rest.split("-");
                DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
                // The month is passed 0-based, so month 7 of the input becomes 6.
                dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                // Tapping the positive button delivers the date to the app's listener, as a user's
                // OK would.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "menu":
                Toolbar toolbar = (Toolbar) find(null, Toolbar.class);
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    MenuItem item = toolbar.getMenu().getItem(i);
                    // Matches titles case-insensitively and runs each matching item. It finds only
                    // items on the first Toolbar in the traversal.
                    if (item.getTitle().toString().equalsIgnoreCase(rest)) toolbar.getMenu().performIdentifierAction(item.getItemId(), 0);
                }
                break;
            // Passing false jumps to the page without animation, so shown sees the new page right
            // after settle.
            case "page": ((ViewPager) find(null, ViewPager.class)).setCurrentItem(Integer.parseInt(rest), false); break;
            // settle pops this screen afterwards only if the activity has started finishing.
            case "back": screens.peek().onBackPressed(); break;
            default: System.out.println("  ? tap TEXT | item N | type ID TEXT | date Y-M-D | menu TITLE | page N | back");
        }
    }

    /** Runs the app's tasks and timers, opens the screens it started and prints the top one. */
    void settle() throws Exception {
        // Half a second of the app's clock (BACK twice within 2 s still exits), a second of real time.
        for (int i = 0; i < 10; i++) {
            // Each step runs the main looper's tasks that come due in the next 50 ms. The sleep
            // gives AsyncTask threads real time to finish and post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(100);
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // A component-less intent, such as Playlist's ACTION_VIEW, has no activity here to
            // build, so it is only printed.
            if (intent.getComponent() == null) {
                System.out.println("  (opens outside the app: " + intent.getAction() + " " + intent.getDataString() + ")");
            } else {
                // The started Intent is passed on so the new screen sees its extras, such as
                // "albumid".
                screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName(), true,
                        getClass().getClassLoader()).asSubclass(Activity.class), intent).setup().get());
                // Settling the new screen picks up any further started activities. Returning here
                // means the caller's remaining steps run inside that call and print only the
                // newest screen.
                settle();
                return;
            }
        }
        // Pops every finishing screen on top, so a screen that finishes right after starting login
        // disappears under it.
        while (!screens.isEmpty() && screens.peek().isFinishing()) {
            screens.pop();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        if (screens.isEmpty()) {
            System.out.println("== the app has closed ==");
            return;
        }
        Activity top = screens.peek();
        System.out.println("== " + top.getClass().getSimpleName() + ": " + top.getTitle() + " ==");
        for (View v : shown(top.getWindow().getDecorView(), new ArrayList<>())) {
            String line = describe(v);
            if (line != null) System.out.println("  " + line);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can be a dialog that is already dismissed, so the hint is printed only
        // while it is showing.
        if (dialog != null && dialog.isShowing()) System.out.println("  (a date picker is open: date Y-M-D)");
    }

    /** The views on screen: visible, and on the pager's current page. */
    static List<View> shown(View v, List<View> out) {
        // A hidden view hides its whole subtree, because its children are not visited.
        if (v.getVisibility() != View.VISIBLE) return out;
        out.add(v);
        // AdapterView children are skipped. describe lists the adapter's items instead, including
        // rows that are not laid out.
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Only the pager child whose left edge equals the pager's scroll offset is
                // visited, which is the current page.
                if (!(v instanceof ViewPager) || child.getLeft() == v.getScrollX()) shown(child, out);
            }
        }
        return out;
    }

    View find(String text, Class<?> type) {
        for (View v : shown(screens.peek().getWindow().getDecorView(), new ArrayList<>())) {
            // A match can come from the resource id name, the content description or the shown
            // text. The first view in traversal order that matches wins.
            boolean named = text != null && (text.equals(idName(v)) || text.equals(String.valueOf(v.getContentDescription()))
                    || v instanceof TextView && text.equals(((TextView) v).getText().toString()));
            // A type query matches the first instance of that class, so a nested or earlier view
            // of the same type shadows later ones.
            if (named || type != null && type.isInstance(v)) return v;
        }
        throw new IllegalArgumentException("nothing shown is " + (text != null ? text : type.getSimpleName()));
    }

    static String idName(View v) {
        try {
            // A view with no id makes getResourceEntryName throw Resources.NotFoundException, a
            // RuntimeException, which becomes "".
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    static String describe(View v) {
        // This comes before the TextView case because EditText is a TextView, and fields are
        // printed with their id so that "type" can name them.
        if (v instanceof EditText || v instanceof Spinner) {
            Object value = v instanceof Spinner ? ((Spinner) v).getSelectedItem() : ((EditText) v).getText();
            return "[" + idName(v) + ": " + value + "]";
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText() + (v.isClickable() ? "  (tap)" : "");
        }
        // Images with a content description are left out, so only undescribed pictures are
        // printed, with ", not loaded" while the drawable is still null.
        if (v instanceof ImageView && v.getContentDescription() == null) {
            return "[picture " + idName(v) + (((ImageView) v).getDrawable() == null ? ", not loaded]" : "]");
        }
        if (v instanceof WebView) return "(page " + shadowOf((WebView) v).getLastLoadedUrl() + ")";
        if (v instanceof Toolbar && ((Toolbar) v).getMenu().size() > 0) {
            // Only the first menu item's title is printed.
            return "(menu " + ((Toolbar) v).getMenu().getItem(0).getTitle() + ")";
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            StringBuilder items = new StringBuilder("items:");
            for (int i = 0; i < ((AdapterView<?>) v).getCount(); i++) {
                Object item = ((AdapterView<?>) v).getItemAtPosition(i);
                // ListItems print their url. Other items print through their toString, such as
                // Playlist's titles.
                items.append("\n    ").append(i).append(": ").append(item instanceof ListItem ? ((ListItem) item).getUrl() : item);
            }
            return items.toString();
        }
        return null;
    }
}
