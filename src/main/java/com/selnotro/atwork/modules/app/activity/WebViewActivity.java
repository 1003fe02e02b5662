/*
 * Hosts a web page described by a serialized WebViewControlAction: a title bar shows the action's
 * title unless the action asks for no title or full screen, and the WebView loads the action's URL
 * with JavaScript on. Links with the same scheme and authority stay in the WebView, other links go
 * to an outside app, and Back walks the page history before leaving the screen. onPostCreate
 * exposes two JavaScript objects: the WeChat card API and a Cordova bridge whose exec calls run
 * plugins through a lazily built PluginManager and send results back as cordova.callbackFromNative
 * calls. Invoice answers arriving through onNewIntent go to a page function named in the intent.
 */
package com.selnotro.atwork.modules.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.support.AtworkBaseActivity;
import org.json.JSONObject;
import org.apache.cordova.PluginManager;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import android.webkit.JavascriptInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.api.sdk.wxapi.WXCardJsApi;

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
        // The action extra is required; getIntent above puts it, and every later step reads its
        // fields.
        WebViewControlAction action = (WebViewControlAction) getIntent().getSerializableExtra(DATA_WEBVIEW_CONTROL_ACTION);
        TextView title = findViewById(R.id.webview_title);
        mWebView = findViewById(R.id.webview);
        // A null title is shown as empty text.
        title.setText(null == action.mTitle ? "" : action.mTitle);
        // Either flag alone hides the title: hide title true or full screen true gives GONE, and
        // only both false shows it.
        title.setVisibility(action.mHideTitle || action.mFullScreen ? View.GONE : View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient() {
            // the app's plugins and the invoice bridge serve the app's own site only: a link to
            // another site opens in the browser
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only scheme and authority are compared, so any path on the home site stays in
                // the WebView, while the same host on another scheme or port, or another host,
                // goes out.
                Uri home = Uri.parse(action.mUrl);
                Uri target = request.getUrl();
                if (TextUtils.equals(home.getScheme(), target.getScheme()) && TextUtils.equals(home.getAuthority(), target.getAuthority())) {
                    // Returning false lets the WebView load the link itself.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e) {
                    // no app on the phone opens it
                }
                // Returning true stops the WebView from loading the link, whether or not an
                // outside app took it.
                return true;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(action.mUrl);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's own history and only closes the screen when there is
        // none left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    // Cordova host: web apps call the app's plugins (res/xml/config.xml) through it, and the
    // WeChat invoice bridge answers the page.

    private static final String TAG_PLUGIN_FRAGMENT = "cordovaPlugins";

    /**
     * Built on first use by getPluginManager, normally on the first exec from the page.
     */
    private PluginManager mPluginManager;

    public PluginManager getPluginManager() {
        if (null == mPluginManager) {
            // The plugin fragment is looked up or added at this point, so the manager is created
            // with a fragment already attached to this activity.
            mPluginManager = new PluginManager(this, new CordovaInterfaceImpl(this, getPluginFragment()));
        }
        return mPluginManager;
    }

    /** The view-less fragment of this screen that the page's plugins show their dialogs from. */
    private Fragment getPluginFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Looking the fragment up by tag first reuses one that survived a recreation instead of
        // adding a second one.
        Fragment fragment = manager.findFragmentByTag(TAG_PLUGIN_FRAGMENT);
        if (null == fragment) {
            fragment = new Fragment();
            // The commit runs at once so the fragment is attached before it is handed to
            // CordovaInterfaceImpl, and it is allowed to run even after the state has been saved.
            manager.beginTransaction().add(fragment, TAG_PLUGIN_FRAGMENT).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mWebView.addJavascriptInterface(new WXCardJsApi(this), "WXCardJsApi");
        // The page's scripts reach these objects by the names given here.
        mWebView.addJavascriptInterface(new CordovaBridge(), "_cordovaNative");
    }

    /** The page's cordova.exec: runs the plugin action and hands each result to the page's callback. */
    public class CordovaBridge implements CallbackContext.PageCallback {

        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String rawArgs) {
            // JavascriptInterface methods are called on a WebView background thread, so the plugin
            // call is posted to the UI thread; this bridge is passed in to receive the results.
            runOnUiThread(() -> getPluginManager().exec(service, action, callbackId, rawArgs, this));
        }

        @Override
        public void onResult(String callbackId, PluginResult result) {
            // A null message becomes the literal null; any other message is quoted as a JSON
            // string, so abc arrives as "abc" inside the argument array.
            String message = null == result.getMessage() ? "null" : JSONObject.quote(result.getMessage());
            // For id cb1, an OK result with message abc and no kept callback, this gives
            // cordova.callbackFromNative("cb1", true, <ordinal of OK>, ["abc"], false).
            String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ", "
                    + (PluginResult.Status.OK == result.getStatus()) + ", " + result.getStatus().ordinal() + ", ["
                    + message + "], " + result.getKeepCallback() + ")";
            // Plugins can report from other threads, and WebView calls belong on the UI thread.
            runOnUiThread(() -> mWebView.evaluateJavascript(js, null));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission answers to CacheStore after the base handling.
        CacheStore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** WeChat's invoice answers (WXEntryActivity) come back to this screen for the page. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Two shapes arrive: plain successCallback and data extras, or an invoiceCardsInfo bundle
        // whose values replace both.
        String callback = intent.getStringExtra("successCallback");
        String data = intent.getStringExtra("data");
        Bundle invoices = intent.getBundleExtra("invoiceCardsInfo");
        if (null != invoices) {
            boolean empty = invoices.getBoolean("isEmptyCardlist");
            // An empty card list selects failCallback with a JSON object of the bundle's errCode
            // and errMsg as quoted strings; otherwise successCallback gets cardItemList as it is.
            callback = invoices.getString(empty ? "failCallback" : "successCallback");
            data = empty ? "{\"errCode\":" + JSONObject.quote(invoices.getString("errCode"))
                    + ",\"errMsg\":" + JSONObject.quote(invoices.getString("errMsg")) + "}"
                    : invoices.getString("cardItemList");
        }
        // Nothing is run without both a callback name and data.
        if (StringUtils.isEmpty(callback) || null == data) {
            return;
        }
        // The data is placed into the script as raw JavaScript source, so it has to be valid JSON
        // text, not a quoted string.
        mWebView.evaluateJavascript(callback + "(" + data + ")", null);
    }
}
