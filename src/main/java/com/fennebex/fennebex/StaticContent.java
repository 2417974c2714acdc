/*
 * Shows one page in a full-screen WebView. The activity title comes from the "TITLE" extra and the
 * page from the "URL" extra.
 */
package com.fennebex.fennebex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the page of the "URL" extra (an asset page) under the "TITLE" extra.
 */
public class StaticContent extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("TITLE"));
        // A missing "URL" extra gives a null url here.
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
