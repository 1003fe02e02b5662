package com.selnotro.atwork.modules.app.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.support.AtworkBaseActivity;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginManager;

/**
 * Shows a web page or web app. (Provisional: wt-3 writes this screen; wt-16 adds the Cordova host
 * part at the end.)
 */
public class WebViewActivity extends AtworkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new WebView(this));
    }

    // Cordova host: web apps call the app's plugins (res/xml/config.xml) through it.

    private PluginManager mPluginManager;

    public PluginManager getPluginManager() {
        if (null == mPluginManager) {
            mPluginManager = new PluginManager(this, new CordovaInterfaceImpl(this, null));
        }
        return mPluginManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CacheStore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    // wt-13 (provisional, for ChatInteractionManager's links): the screen for one action.

    public static android.content.Intent getIntent(android.content.Context context, com.selnotro.atwork.modules.app.model.WebViewControlAction action) {
        android.content.Intent intent = new android.content.Intent(context, WebViewActivity.class);
        intent.putExtra(com.selnotro.atwork.modules.app.model.WebViewControlAction.DATA_WEBVIEW_CONTROL_ACTION, action);
        return intent;
    }
}
