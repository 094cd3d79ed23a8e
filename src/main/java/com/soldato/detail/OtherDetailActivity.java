package com.soldato.detail;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldato.R;

/**
 * Opens a poster or notice link that is not an act page ("otherDetailUrl" extra) in a WebView.
 */
public class OtherDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_detail);
        WebView webView = (WebView) findViewById(R.id.webViewOtherDetail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("otherDetailUrl"));
    }
}
