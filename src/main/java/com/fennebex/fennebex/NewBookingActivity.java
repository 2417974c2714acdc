/*
 * Collects a booking request and posts it to the booking server. Dates enter through a date
 * dialog. Each picked date is sent to CheckAvailability, and if the server accepts it and it is
 * not already chosen, it becomes a row in dateView and an entry in selectDates. Rows and list
 * entries are added together and removed together by removeDateListener, so the list always
 * matches what is shown. sendFeedback validates the form and then starts SubmitBooking. Both tasks
 * send the stored "auth" token and clear it whenever the server's "auth" field is not "1".
 */
package com.fennebex.fennebex;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBookingActivity extends AppCompatActivity {
    /**
     * Together with year, month and day below, holds today's date as read once in onCreate; it is
     * used only as the dialog's starting selection.
     */
    private Calendar calendar;
    private int year, month, day;
    private Toolbar toolbar;
    SharedPreferences prefs;
    HelperLib helperlib = new HelperLib();
    DatePicker pickerDate;
    DatePicker datePicker;
    private String datePicked;
    /**
     * Dates that passed the availability check, in the "year-month-day" form built in onDateSet,
     * each at most once.
     */
    List<String> selectDates = new ArrayList<String>();
    Button sendBtn;
    private LinearLayout dateView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_booking);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("New Booking");
        setSupportActionBar(toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sendBtn = (Button) findViewById(R.id.bookingSubmit);

        // MainActivity is started, but this activity is not finished, so the rest of onCreate
        // still runs and the form stays on the back stack.
        if (prefs.getString("auth","").equals("")) {
            Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
            startActivity(myIntent);
        }

        Spinner spinner = (Spinner) findViewById(R.id.country);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.countries, android.R.layout.simple_spinner_item);
    // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        dateView = (LinearLayout) findViewById(R.id.dateView);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
        // is needed here; the +1 is applied only when formatting a picked date.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 999 is the id passed by setDate. A dialog created through showDialog is kept by the
        // activity and reused on later calls.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * Takes the button itself so the listener can find its row, the button's parent, and the
     * container holding that row. The date is read back from the button's tag, and remove() drops
     * the one matching entry from selectDates.
     */
    View.OnClickListener removeDateListener (final Button button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View vp = (View) button.getParent();
                String datePick = button.getTag().toString();
                ViewManager vm = (ViewManager) vp.getParent();
                vm.removeView(vp);
                selectDates.remove(datePick);
            }
        };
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
     * Shows the loading panel first; each failed check hides it again. Checks run in this order:
     * country chosen, title, venue, at least one date.
     */
    public void sendFeedback(View v) {
        if (helperlib.isNetworkAvailable(getBaseContext())) {
            findViewById(R.id.loading_panel).setVisibility(View.VISIBLE);
            EditText titleView = (EditText) findViewById(R.id.name);
            EditText venueView = (EditText) findViewById(R.id.venue);
            EditText detailView = (EditText) findViewById(R.id.detail);
            Spinner countryView = (Spinner) findViewById(R.id.country);
            String title = titleView.getText().toString();
            String venue = venueView.getText().toString();
            String detail = detailView.getText().toString();
            String country = countryView.getSelectedItem().toString();
            String nos = String.valueOf(selectDates.size());
            // List.toString joins the entries as "[a, b]" for entries a and b; removing double
            // quotes leaves the brackets and ", " separators in the posted value.
            String datesPicked = selectDates.toString().replace("\"", "");
            if (country.equals("Select Event Country")) {
                Toast.makeText(getBaseContext(), "Select Event Country", Toast.LENGTH_SHORT).show();
                findViewById(R.id.loading_panel).setVisibility(View.GONE);
            }
            else {
                if (title == null || title.isEmpty()) {
                    Toast.makeText(getBaseContext(), "Title must not be blank", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.loading_panel).setVisibility(View.GONE);
                } else {
                    if (venue == null || venue.isEmpty()) {
                        Toast.makeText(getBaseContext(), "Venue must not be blank", Toast.LENGTH_SHORT).show();
                        findViewById(R.id.loading_panel).setVisibility(View.GONE);
                    } else {
                        if (selectDates.size() < 1 || datesPicked == null) {
                            Toast.makeText(getBaseContext(), "Select Date", Toast.LENGTH_SHORT).show();
                            findViewById(R.id.loading_panel).setVisibility(View.GONE);
                        } else {
                            // Disabled before the task starts so a second tap cannot post a
                            // duplicate booking; it is re-enabled only when submission fails.
                            sendBtn.setEnabled(false);
                            new SubmitBooking().execute(title, venue, detail, country, nos, datesPicked);
                        }
                    }
                }
            }
        } else {
            Toast.makeText(getBaseContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    public void setDate(View v) {
        showDialog(999);
    }

    /**
     * The country is read when the date is picked and sent with the check, so changing the country
     * later does not re-check dates already listed.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
            if (helperlib.isNetworkAvailable(getBaseContext())) {
                Spinner countryView = (Spinner) findViewById(R.id.country);
                String country = countryView.getSelectedItem().toString();
                // Guards on the picker still being visible before formatting and checking the
                // date.
                if (view.isShown()) {
                    // monthOfYear is zero-based, so picking the 5th of March gives monthOfYear 2
                    // and the suffix "-3-5". No zero padding is added.
                    datePicked = yearSelected + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    findViewById(R.id.checkAvailability).setVisibility(View.VISIBLE);
                    // Each check lists the date it was started with, even when another date is
                    // picked before its reply arrives.
                    new CheckAvailability().execute(datePicked, country);
                }
            }
            else {
                Toast.makeText(getBaseContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        }
    };

    // Form-encodes a POST value; keeps the raw value if UTF-8 is unavailable
    private static String encodeParam(String value) {
        // URLEncoder escapes "&", "=" and spaces, so no value can split the form body into extra
        // fields.
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    /**
     * Parameters arrive in the order of the execute call in sendFeedback: title, venue, detail,
     * country, date count, date list.
     */
    public class SubmitBooking extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String auth = "0";
            String booking = "0";
            String token = prefs.getString("auth","");
            String title = params[0];
            String venue = params[1];
            String detail = params[2];
            String country = params[3];
            String nos = params[4];
            String datesPicked = params[5];
            String urlParameters = "sid=" + encodeParam(token) + "&title=" + encodeParam(title) + "&venue=" + encodeParam(venue) + "&detail=" + encodeParam(detail) + "&nos=" + encodeParam(nos) + "&datepicked=" + encodeParam(datesPicked) + "&country=" + encodeParam(country);
            Boolean b;

            try {
                URL url = new URL("https://studio-bookings.example/bookNew.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // writeBytes keeps only the low byte of each char; the body is already URL-encoded
                // ASCII, so nothing is lost.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream ());

                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                // Lines are rejoined with '\r'. JSONObject skips that whitespace when parsing the
                // object.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                String res = response.toString();
                if (res != null) {
                    JSONObject c = new JSONObject(res);
                    // If "auth" or "booking" is missing, the defaults of "0" remain. A missing
                    // "auth" therefore also clears the stored token below.
                    try {
                        auth = c.getString("auth");
                        booking = c.getString("booking");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (auth.equals("1")) {
                    if (booking.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Clearing the token makes MainActivity's checks send the user to
                    // LoginActivity on the next booking action.
                    prefs.edit().putString("auth", "").commit();
                    return false;
                }
            }catch (Throwable t) {
                t.printStackTrace();
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // On success BookingActivity is opened. sendBtn stays disabled, so this form cannot be
            // sent twice.
            if (b) {
                findViewById(R.id.loading_panel).setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), "Booking Submitted", Toast.LENGTH_SHORT).show();
                Intent myIntent = new Intent(getBaseContext(), BookingActivity.class);
                startActivity(myIntent);

            } else {
                sendBtn.setEnabled(true);
                Toast.makeText(getBaseContext(), "Booking Failed", Toast.LENGTH_SHORT).show();
                findViewById(R.id.checkAvailability).setVisibility(View.GONE);
                findViewById(R.id.loading_panel).setVisibility(View.GONE);
            }
        }
    }

    public class CheckAvailability extends AsyncTask<String, Void, Boolean> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask always runs
         * afterwards.
         */
        private String checkedDate;

        @Override
        protected Boolean doInBackground(String... params) {
            checkedDate = params[0];
            String auth = "0";
            String token = prefs.getString("auth","");
            String available = "0";
            String country = params[1];
            String urlParameters = "sid=" + encodeParam(token) + "&datepick=" + encodeParam(params[0]) + "&country=" + encodeParam(country);
            Boolean b;
            try {
                URL url = new URL("https://studio-bookings.example/checkAvailability.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();

                String res = response.toString();
                if (res != null) {
                    JSONObject c = new JSONObject(res);
                    try {
                        auth = c.getString("auth");
                        available = c.getString("available");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Same decision as SubmitBooking, with "available" in place of "booking": true
                // only when both fields are "1".
                if (auth.equals("1")) {
                    if (available.equals("1")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    prefs.edit().putString("auth", "").commit();
                    return false;
                }
            }catch (Throwable t) {
                t.printStackTrace();
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (b) {
                String datePick = checkedDate;
                // A date checked twice is not listed again, which keeps selectDates free of
                // duplicates.
                if (selectDates.contains(datePick)) {
                    Toast.makeText(getBaseContext(), "Date Already selected", Toast.LENGTH_LONG).show();
                }
                else {
                    findViewById(R.id.checkAvailability).setVisibility(View.GONE);
                    // Builds one row: the date text, 200 px wide, and an 80 by 80 px remove
                    // button. The button's tag carries the date that removeDateListener takes out
                    // of selectDates.
                    TextView dateStr = new TextView(getBaseContext());

                    Button cancelBtn = new Button(getBaseContext());
                    cancelBtn.setOnClickListener(removeDateListener(cancelBtn));

                    LinearLayout dc = new LinearLayout(getBaseContext());
                    dateStr.setText(datePick);
                    dateStr.setTextAppearance(getApplication(), R.style.pickDates);
                    dateStr.setWidth(200);
                    cancelBtn.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
                    cancelBtn.setTag(datePick);
                    cancelBtn.setBackgroundResource(R.drawable.circleclose);

                    dc.addView(dateStr);
                    dc.addView(cancelBtn);


                    dateView.addView(dc);
                    selectDates.add(datePick);

                }
            }
            else {
                Toast.makeText(getBaseContext(), "Date not available, Please call us for more detail..", Toast.LENGTH_LONG).show();
            }
            // Hides the checking indicator on every path, including the duplicate and unavailable
            // cases.
            findViewById(R.id.checkAvailability).setVisibility(View.GONE);
        }
    }
}
