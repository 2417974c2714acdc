/*
 * Lists the signed-in user's bookings and lets a row cancel one. onCreate builds the list and
 * starts LoadBookings for the bookings endpoint; cancelBooking starts it again for the cancel
 * endpoint. Both endpoints answer with the current bookings, so each reply replaces the whole
 * list. LoadBookings reads the stored "auth" token off the main thread. It clears the token when
 * the server rejects it. onPostExecute checks that token first and sends the user to login.
 */
package com.fennebex.fennebex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's bookings, fetched with the "auth" token. A row's cancel view cancels that
 * booking. A rejected token signs the user out and opens login.
 */
public class BookingActivity extends AppCompatActivity {
    /** Booking fields in BookingRecyclerAdapter's row order. */
    static final String[] FIELDS = {"title", "detail", "venue", "status", "country", "dates", "payment", "id"};
    /**
     * Assigned in onCreate before any LoadBookings starts, because doInBackground and
     * onPostExecute both read it.
     */
    SharedPreferences prefs;
    RecyclerView bookingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bookingList = new RecyclerView(this);
        bookingList.setLayoutManager(new LinearLayoutManager(this));
        setContentView(bookingList);
        // The empty second parameter means the plain bookings request sends only the token.
        new LoadBookings().execute("myBookings.php", "");
    }

    /** The cancel view of list_booking: its content description holds the booking's id. */
    public void cancelBooking(View v) {
        // Turns a content description of 42 into "&id=42", which is appended after the token in
        // the request body.
        new LoadBookings().execute("cancelBooking.php", "&id=" + v.getContentDescription());
    }

    /**
     * Posts the token (and params[1]) to the endpoint params[0], which answers with the user's
     * bookings. Null means a failed request.
     */
    public class LoadBookings extends AsyncTask<String, Void, String[][]> {
        @Override
        protected String[][] doInBackground(String... params) {
            try {
                // With no stored token this sends an empty sid, and onPostExecute then opens
                // login. Encoding keeps characters such as '&' in the token from splitting the
                // form.
                String sid = URLEncoder.encode(prefs.getString("auth", ""), "UTF-8");
                // params[1] is joined directly after the sid value, so it must be empty or begin
                // with "&".
                JSONObject c = new JSONObject(HelperLib.post("https://studio-bookings.example/" + params[0], "sid=" + sid + params[1]));
                if (!c.getString("auth").equals("1")) {
                    // commit writes synchronously on this background thread, so onPostExecute
                    // already sees the cleared token.
                    prefs.edit().putString("auth", "").commit();
                    return null;
                }
                JSONArray bookings = c.getJSONArray("bookings");
                // Two bookings give a 2 by 8 array, with each row in FIELDS order.
                String[][] rows = new String[bookings.length()][FIELDS.length];
                for (int i = 0; i < rows.length; i++) {
                    for (int j = 0; j < FIELDS.length; j++) {
                        // A booking missing any of the FIELDS keys throws, and the catch then
                        // returns null, so one incomplete booking drops the whole list.
                        rows[i][j] = bookings.getJSONObject(i).getString(FIELDS[j]);
                    }
                }
                return rows;
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[][] rows) {
            // The token is checked before rows, so a rejected token leads to login rather than the
            // "Could not load" message, even though rows is null in both cases.
            if (prefs.getString("auth", "").equals("")) {
                Toast.makeText(getBaseContext(), "Sign In to view bookings", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                finish();
            } else if (rows == null) {
                Toast.makeText(getBaseContext(), "Could not load bookings", Toast.LENGTH_SHORT).show();
            } else {
                bookingList.setAdapter(new BookingRecyclerAdapter(rows));
            }
        }
    }
}
