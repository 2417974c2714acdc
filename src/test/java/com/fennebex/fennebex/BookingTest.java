/*
 * Drives the booking flow end to end. It checks the order in which NewBookingActivity validates
 * the form, how date picks are accepted, refused as duplicates or refused as taken, and how a
 * submission opens BookingActivity. It also covers how the booking list shows and cancels entries,
 * and what a token that is rejected or empty does. The server keeps bookings between picks, so
 * each test's random year keeps its dates apart. Every network step is awaited through Async.until
 * before its result is asserted.
 */
package com.fennebex.fennebex;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * The same store that Async.signIn writes "auth" into, so a test can plant or read the token
     * directly.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /** A year that no earlier run has booked on this stand-in. */
    int year = ThreadLocalRandom.current().nextInt(2100, 9000);

    /**
     * Opens the activity's date dialog, sets a day, confirms it and waits for the outcome. The
     * outcome is either a new toast (duplicate, unavailable or rejected) or a new date row. The
     * toast and row counts are taken before the click so that earlier ones cannot end the wait.
     */
    static void pickDate(NewBookingActivity activity, int year, int day) {
        int toasts = ShadowToast.shownToastCount();
        int rows = ((LinearLayout) activity.findViewById(R.id.dateView)).getChildCount();
        activity.setDate(null);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 2 means March. pickDate(activity, 2500, 7)
        // therefore selects "2500-3-7".
        dialog.updateDate(year, 2, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Async.until(() -> ShadowToast.shownToastCount() > toasts
                || ((LinearLayout) activity.findViewById(R.id.dateView)).getChildCount() > rows);
    }

    static void submitExpecting(NewBookingActivity activity, String toast) {
        // The form is checked synchronously: the toast is asserted at once with no wait, and the
        // loading panel must still be hidden.
        activity.sendFeedback(null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_panel).getVisibility());
    }

    @Test
    public void newBookingChecksTheFormAndDatesThenSubmits() throws Exception {
        // A fresh user has no bookings, so the list checked later holds exactly the booking made
        // here.
        Async.signInAsNewUser();
        NewBookingActivity activity = Robolectric.buildActivity(NewBookingActivity.class).setup().get();
        // Each message only appears once the field before it is filled, so this sequence fixes the
        // validation order: country, title, venue, date.
        submitExpecting(activity, "Select Event Country");
        ((Spinner) activity.findViewById(R.id.country)).setSelection(1);
        submitExpecting(activity, "Title must not be blank");
        ((TextView) activity.findViewById(R.id.name)).setText("Wedding " + year);
        submitExpecting(activity, "Venue must not be blank");
        ((TextView) activity.findViewById(R.id.venue)).setText("Accra");
        submitExpecting(activity, "Select Date");

        LinearLayout dateView = (LinearLayout) activity.findViewById(R.id.dateView);
        pickDate(activity, year, 7);
        assertEquals(1, dateView.getChildCount());
        // Picking day 7 again gives the duplicate toast and no second row.
        pickDate(activity, year, 7);
        assertEquals("Date Already selected", ShadowToast.getTextOfLatestToast());
        pickDate(activity, year, 9);
        pickDate(activity, year, 11);
        ((LinearLayout) dateView.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(2, dateView.getChildCount());
        assertEquals("[" + year + "-3-7, " + year + "-3-11]", activity.selectDates.toString());

        activity.sendFeedback(null);
        // A one-element array lets the lambda store the intent. nextStarted consumes the intent,
        // so it must be kept from the call that found it.
        Intent[] started = new Intent[1];
        Async.until(() -> (started[0] = Async.nextStarted()) != null);
        assertEquals(BookingActivity.class.getName(), started[0].getComponent().getClassName());
        // Built directly rather than from the captured intent. Its list fills asynchronously,
        // hence the wait for the single row.
        BookingActivity bookings = Robolectric.buildActivity(BookingActivity.class).setup().get();
        Async.until(() -> bookings.bookingList.getChildCount() == 1);
        assertEquals("Wedding " + year + " (pending)",
                ((TextView) bookings.bookingList.getChildAt(0).findViewById(R.id.booking_title)).getText().toString());

        // Still signed in as the same user. Day 11 is now held by the submitted booking and is
        // refused. Day 9 was removed before submitting, so it is free and adds the only row.
        NewBookingActivity other = Robolectric.buildActivity(NewBookingActivity.class).setup().get();
        pickDate(other, year, 11);
        assertEquals("Date not available, Please call us for more detail..", ShadowToast.getTextOfLatestToast());
        pickDate(other, year, 9);
        assertEquals(1, ((LinearLayout) other.findViewById(R.id.dateView)).getChildCount());

        // A second date picked before the first one's reply arrives: each reply lists its own date.
        NewBookingActivity quick = Robolectric.buildActivity(NewBookingActivity.class).setup().get();
        // Calling the dialog's onClick directly sends two picks through the same dialog without
        // waiting for the first reply. The assertion expects both rows, in pick order.
        quick.setDate(null);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        for (int day : new int[] {13, 15}) {
            dialog.updateDate(year, 2, day);
            dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        Async.until(() -> ((LinearLayout) quick.findViewById(R.id.dateView)).getChildCount() == 2);
        assertEquals("[" + year + "-3-13, " + year + "-3-15]", quick.selectDates.toString());
    }

    @Test
    public void aRejectedTokenSignsOutOfNewBooking() {
        // A value the server never issued, so the availability check made by the pick is refused.
        // pickDate only returns after a toast or a row appears, so this test also relies on the
        // refusal showing a toast.
        prefs.edit().putString("auth", "expired").commit();
        NewBookingActivity activity = Robolectric.buildActivity(NewBookingActivity.class).setup().get();
        pickDate(activity, year, 7);
        assertEquals("", prefs.getString("auth", null));
    }

    @Test
    public void myBookingsShowsUnpaidBookingsAndCancelsOne() throws Exception {
        String sid = Async.signInAsNewUser();
        for (String[] booking : new String[][] {{"Portraits", "Kumasi", "1"}, {"Graduation", "Tema", "2"}}) {
            // Books directly over HTTP with the session token as sid. The %5B and %5D encode the
            // brackets, so for year 2500 the first booking sends "[2500-5-1]".
            HelperLib.post("https://studio-bookings.example/bookNew.php", "sid=" + sid + "&title=" + booking[0] + "&venue="
                    + booking[1] + "&detail=Family&nos=1&datepicked=%5B" + year + "-5-" + booking[2] + "%5D&country=Ghana");
        }
        BookingActivity activity = Robolectric.buildActivity(BookingActivity.class).setup().get();
        RecyclerView list = activity.bookingList;
        Async.until(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("Portraits (pending)", ((TextView) row.findViewById(R.id.booking_title)).getText().toString());
        assertEquals(year + "-5-1", ((TextView) row.findViewById(R.id.schedule)).getText().toString());
        // Both bookings were made without payment, so each row offers payment.
        assertEquals("Pay Now", ((TextView) row.findViewById(R.id.paystatus)).getText().toString());

        // Cancelling reloads the list with a new adapter. Waiting for a different adapter keeps
        // the old two rows from passing the check.
        RecyclerView.Adapter<?> before = list.getAdapter();
        row.findViewById(R.id.cancelbooking).performClick();
        Async.until(() -> list.getAdapter() != before && list.getChildCount() == 2);
        // The row is fetched again because the new adapter may have created new views.
        row = list.getChildAt(0);
        assertEquals("Portraits (cancelled)", ((TextView) row.findViewById(R.id.booking_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.cancelbooking).getVisibility());

        // The cancelled booking's row, recycled for the active one, shows its cancel control again.
        BookingRecyclerAdapter.ViewHolder holder = (BookingRecyclerAdapter.ViewHolder) list.getChildViewHolder(row);
        ((BookingRecyclerAdapter) list.getAdapter()).bindViewHolder(holder, 1);
        // Binding position 1 into the holder of the cancelled row shows that binding sets the
        // cancel control's visibility on every bind. Without that, the GONE state would carry over
        // to the active booking.
        assertEquals("Graduation (pending)", holder.title.getText().toString());
        assertEquals(View.VISIBLE, holder.cancelbooking.getVisibility());
    }

    @Test
    public void bookingsSendASignedOutUserToLogin() {
        // An empty token counts as signed out. The redirect and the toast happen synchronously,
        // with no wait.
        prefs.edit().putString("auth", "").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.startBookingActivity(null);
        assertEquals(LoginActivity.class.getName(), Async.nextStarted().getComponent().getClassName());
        assertEquals("Sign In to view bookings", ShadowToast.getTextOfLatestToast());
    }
}
