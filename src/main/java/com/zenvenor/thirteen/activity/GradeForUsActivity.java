/*
 * Shows a web page in a WebView with JavaScript on, and keeps each followed link inside the same
 * WebView.
 */
package com.zenvenor.thirteen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.util.Tool;

public class GradeForUsActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_for_us);
        webView = (WebView) findViewById(R.id.wv_grade);
        // Logs an APK address built from the host path, the sampleapp name and the value of
        // Tool.getVersion; that address is only logged here.
        Log.d("uuuuuuu","http://api.example:8080/13/"+"common/upload/app/" + "sampleapp"
                + "_"+Tool.getVersion(this)+".apk");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                webView.loadUrl(url);
                Log.d("uuuuuuu","http://api.example:8080/13/"+"common/upload/app/" + "sampleapp" + "_"+Tool.getVersion(GradeForUsActivity.this)+".apk");
                return true;
            }
        });
        webView.loadUrl("http://pre.example/sampleapp");
    }
}
