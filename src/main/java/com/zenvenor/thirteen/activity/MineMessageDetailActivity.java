/*
 * Shows a server page in a WebView under a title bar whose left icon closes the screen. The "url"
 * extra picks both the title and the base address, and the "id" extra is appended to that base;
 * MineUseActivity passes a base, and without one the message-detail address is used.
 */
package com.zenvenor.thirteen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.http.NetConfig;

/**
 * 消息详情: the server's page for the message "id"; with "url" the page is that address followed by the id
 * (使用说明).
 */
public class MineMessageDetailActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.tv_title)).setText(url == null ? "消息详情" : "使用说明");
        findViewById(R.id.iv_left).setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.wv_web);
        // Setting a WebViewClient keeps links the page opens inside this WebView rather than
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        // Example: with no "url", the page is NetConfig.URL_GET_MESSAGE_DETAIL followed by the id;
        // a missing "id" is null, which string concatenation writes as the text null.
        webView.loadUrl((url == null ? NetConfig.URL_GET_MESSAGE_DETAIL : url) + getIntent().getStringExtra("id"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
