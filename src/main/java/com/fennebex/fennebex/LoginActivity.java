/*
 * Signs a user in against a remote endpoint. LogIn checks that both fields are non-empty and that
 * the network is available, then starts ValidateLogin. ValidateLogin POSTs the form-encoded
 * credentials off the main thread and parses a JSON reply with "auth" and "token" fields. When
 * "auth" is "1", the token is stored under the "auth" preference that FragmentHome reads, and
 * onPostExecute opens MainActivity; otherwise it shows an error toast. The loading panel appears
 * at the start of LogIn and is hidden on every failure path.
 */
package com.fennebex.fennebex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    SharedPreferences prefs;
    HelperLib helperLib = new HelperLib();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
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


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void LogIn(View view) {
        findViewById(R.id.loading_panel).setVisibility(View.VISIBLE);
        TextView unamefield = (TextView) findViewById(R.id.uname);
        TextView passfield = (TextView) findViewById(R.id.pass);
        String uname = unamefield.getText().toString();
        String pass = passfield.getText().toString();
        if (uname.length() > 0 && pass.length() > 0) {
            if (helperLib.isNetworkAvailable(LoginActivity.this)) {
                // AsyncTask runs doInBackground on a worker thread; params[0] is the username and
                // params[1] the password.
                new ValidateLogin().execute(uname, pass);
            } else {
                findViewById(R.id.loading_panel).setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            findViewById(R.id.loading_panel).setVisibility(View.GONE);
            Toast.makeText(getBaseContext(), "Invalid username or password", Toast.LENGTH_SHORT).show();
        }
    }

    public void SignUpForm(View view) {
        Intent myIntent = new Intent(getBaseContext(), SignupActivity.class);
        startActivity(myIntent);
    }

    public void ForgotPassword(View view) {
        Intent myIntent = new Intent(getBaseContext(), ForgetpasswordActivity.class);
        startActivity(myIntent);
    }


    public class ValidateLogin extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String auth = "0";
            String token = "";
            Boolean b;
            try {
                // URLEncoder stops separators in the values from breaking the form body; a
                // password "a&b" is sent as "a%26b".
                String urlParameters = "uname=" + URLEncoder.encode(params[0], "UTF-8") + "&pass=" + URLEncoder.encode(params[1], "UTF-8") + "&m=login";
                URL loginUrl = new URL("https://app-host.example/mobileauth.php");
                HttpURLConnection conn = (HttpURLConnection) loginUrl.openConnection();
                // Timeouts are in milliseconds: 15 s to connect and 10 s per read. A timeout
                // throws and is caught below, so the login returns false.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // For an HTTP error status, getInputStream throws an IOException, which the
                // Throwable catch turns into a failed login.
                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    // Lines are joined with '\r', which JSONObject treats as whitespace, so a
                    // reply split over several lines still parses.
                    response.append('\r');
                }
                rd.close();
                String res = response.toString();

                if (res != null) {
                    // A body that is not a JSON object throws here, outside the inner try, so it
                    // reaches the outer catch and yields false.
                    JSONObject c = new JSONObject(res);
                    // If "auth" is missing, auth stays "0" and the login fails. If only "token" is
                    // missing, auth has already been read and token stays "".
                    try {
                        auth = c.getString("auth");
                        token = c.getString("token");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (auth.equals("1")) {
                    // commit writes synchronously; this runs on the worker thread, and the token
                    // is saved before onPostExecute starts MainActivity.
                    prefs.edit().putString("auth", token).commit();
                    b = true;
                } else {
                    b = false;
                }

            } catch (Throwable ex) {
                ex.printStackTrace();
                b = false;
            }

            return b;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (b) {
                Toast.makeText(getBaseContext(), "You have successfully logged in", Toast.LENGTH_SHORT).show();
                Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(myIntent);
            } else {
                Toast.makeText(getBaseContext(), "Invalid username or password", Toast.LENGTH_SHORT).show();
                findViewById(R.id.loading_panel).setVisibility(View.GONE);

            }
        }
    }
}
