/*
 * Collects eight registration fields and sends them as typed, with no checks on the device; the
 * password and its confirmation both go to the server. The button is disabled and the loading
 * panel shown before NewUserRegister starts. The task writes the shared msg field on its
 * background thread, and onPostExecute reads it afterwards on the UI thread. When offline, nothing
 * is sent and the button stays enabled.
 */
package com.fennebex.fennebex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen. It posts the form to the server and opens LoginActivity on success. On
 * failure it shows the server's message, or the error when no reply could be read.
 */
public class SignupActivity extends AppCompatActivity {
    SharedPreferences prefs;
    HelperLib helper = new HelperLib();
    Button signup;
    /**
     * Not reset between attempts. If a later reply carries "regSuccess" but no "msg", the message
     * from the previous attempt is shown again.
     */
    String msg = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        signup = (Button) findViewById(R.id.signup);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_signup, menu);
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

    public void registerUser(View v) {
        EditText unamefield = (EditText) findViewById(R.id.uname);
        EditText passfield = (EditText) findViewById(R.id.pass);
        EditText passconffield = (EditText) findViewById(R.id.pass_conf);
        EditText emailfield = (EditText) findViewById(R.id.email);
        EditText phonefield = (EditText) findViewById(R.id.phone);
        EditText fnamefield = (EditText) findViewById(R.id.first_name);
        EditText lnamefield = (EditText) findViewById(R.id.last_name);
        EditText addressfield = (EditText) findViewById(R.id.address);

        String uname = unamefield.getText().toString();
        String pass = passfield.getText().toString();
        String passconf = passconffield.getText().toString();
        String email = emailfield.getText().toString();
        String phone = phonefield.getText().toString();
        String fname = fnamefield.getText().toString();
        String lname = lnamefield.getText().toString();
        String address = addressfield.getText().toString();

        // The network check runs after the fields are read, so an offline tap only shows the
        // toast.
        if (helper.isNetworkAvailable(this)) {
            signup.setEnabled(false);
            findViewById(R.id.loading_panel).setVisibility(View.VISIBLE);
            new NewUserRegister().execute(uname, pass, passconf, email, phone, fname, lname, address);
        } else {
            Toast.makeText(getBaseContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    // Form-encodes a POST value; keeps the raw value if UTF-8 is unavailable
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public class NewUserRegister extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String regSuccess = "0";
            // Indexes follow the execute call in registerUser: user name, password, confirmation,
            // email, phone, first name, last name, address.
            String urlParameters = "uname=" + encodeParam(params[0]) + "&pass=" + encodeParam(params[1]) + "&passconf=" + encodeParam(params[2]) + "&email=" + encodeParam(params[3]) + "&phone=" + encodeParam(params[4]) + "&fname=" + encodeParam(params[5]) + "&lname=" + encodeParam(params[6]) + "&address=" + encodeParam(params[7]);
            Log.d("LOG", "LOG register " + params[0]);
            Boolean b;

            try {
                URL url = new URL("https://studio-bookings.example/msignup.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream ());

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
                Log.d("LOG", "LOG register response " + res);
                if (res != null) {
                    JSONObject c = new JSONObject(res);
                    try {
                        // "msg" is read only after "regSuccess" is found, so a reply without
                        // "regSuccess" leaves msg as it was and counts as failure.
                        regSuccess = c.getString("regSuccess");
                        msg = c.getString("msg");

                    } catch (JSONException e) {
                        Log.d("LOG", "LOG regsiter response exception " + e);
                        e.printStackTrace();
                    }
                }
                if (regSuccess.equals("1")) {
                    return true;
                } else {
                    return false;
                }
                }catch (Throwable t) {
                t.printStackTrace();
                // getMessage() may return null, which gives the text "Registration failed: null".
                msg = "Registration failed: " + t.getMessage();
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // The server's message can be a JSON array, which getString returns in its JSON form.
            // Stripping brackets and quotes turns ["a","b"] into a,b.
            String msg_filtered = msg.replace("[", "").replace("\"", "").replace("]", "");
            // On success LoginActivity is opened and the signup button stays disabled.
            if (b) {
                Toast.makeText(getBaseContext(), "You have successfully registered", Toast.LENGTH_SHORT).show();
                Intent myIntent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(myIntent);
            } else {
                signup.setEnabled(true);
                Toast.makeText(getBaseContext(), msg_filtered, Toast.LENGTH_SHORT).show();
                findViewById(R.id.loading_panel).setVisibility(View.GONE);
            }
        }
    }
}
