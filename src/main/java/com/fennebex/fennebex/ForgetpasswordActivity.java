/*
 * Asks the backend to reset the password of the account typed in the field and shows the server's
 * reply as a toast. sendReset checks for a network first, so no request starts offline.
 * RequestReset posts in the background. It turns both a reply and a failure into one message
 * string for onPostExecute.
 */
package com.fennebex.fennebex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Password reset request. The account (user name or e-mail) is posted to the auth endpoint, and
 * the server's message is shown.
 */
public class ForgetpasswordActivity extends AppCompatActivity {
    HelperLib helperLib = new HelperLib();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
    }

    public void sendReset(View view) {
        String account = ((EditText) findViewById(R.id.account)).getText().toString();
        if (helperLib.isNetworkAvailable(this)) {
            new RequestReset().execute(account);
        } else {
            Toast.makeText(getBaseContext(), "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    public class RequestReset extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The "m=forgot" field selects the reset action of the shared auth endpoint. The
                // account is URL-encoded so characters such as '@' or '&' reach the server intact.
                String res = HelperLib.post("https://app-host.example/mobileauth.php",
                        "uname=" + URLEncoder.encode(params[0], "UTF-8") + "&m=forgot");
                // The reply must be a JSON object with a "msg" string. Otherwise the catch returns
                // the generic failure text instead.
                return new JSONObject(res).getString("msg");
            } catch (Throwable t) {
                t.printStackTrace();
                return "Request failed, please try again";
            }
        }

        @Override
        protected void onPostExecute(String msg) {
            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
        }
    }
}
