package com.selnotro.atwork.modules.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * Shows a web page: the action's URL in a WebView under its title.
 */
public class WebViewActivity extends AtworkBaseActivity {

    public static final String DATA_WEBVIEW_CONTROL_ACTION = "DATA_WEBVIEW_CONTROL_ACTION";

    private WebView mWebView;

    public static Intent getIntent(Context context, WebViewControlAction action) {
        return new Intent(context, WebViewActivity.class).putExtra(DATA_WEBVIEW_CONTROL_ACTION, action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebViewControlAction action = (WebViewControlAction) getIntent().getSerializableExtra(DATA_WEBVIEW_CONTROL_ACTION);
        TextView title = findViewById(R.id.webview_title);
        mWebView = findViewById(R.id.webview);
        title.setText(null == action.mTitle ? "" : action.mTitle);
        title.setVisibility(action.mHideTitle || action.mFullScreen ? View.GONE : View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(action.mUrl);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
