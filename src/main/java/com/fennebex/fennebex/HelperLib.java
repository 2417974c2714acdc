/*
 * Collects the network helpers the screens share: a connectivity check and a blocking form POST
 * that returns the reply as text.
 */
package com.fennebex.fennebex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers shared by the screens: the network check and the backend request.
 */
public class HelperLib {

    /** True when the ConnectivityManager has an active, connected network. */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no default network, which is covered by the null check.
        NetworkInfo active = cm.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }

    /**
     * Posts the form-encoded urlParameters to url, as the screens do, and returns the reply. It
     * blocks, so it runs in an AsyncTask's doInBackground.
     */
    public static String post(String url, String urlParameters) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A read that stalls for 10 s or a connect that takes more than 15 s throws an
        // IOException. Callers catch it and show their failure message.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        // writeBytes keeps only the low byte of each char, so the parameters must be ASCII, as
        // URLEncoder output is.
        wr.writeBytes(urlParameters);
        // Closing the stream completes the request body before getInputStream sends the request
        // and reads the reply.
        wr.close();
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            // readLine strips line endings and each line gets '\r' appended, so the reply "a\nb"
            // comes back as "a\rb\r".
            response.append(line).append('\r');
        }
        rd.close();
        return response.toString();
    }
}
