package com.selnotro.atwork.modules.app.model;

import java.io.Serializable;

/**
 * What a web view screen opens. (Provisional, wt-13: wt-3 writes this class; the members are the
 * ones ChatInteractionManager calls.)
 */
public class WebViewControlAction implements Serializable {

    public static final String DATA_WEBVIEW_CONTROL_ACTION = "DATA_WEBVIEW_CONTROL_ACTION";

    public String mUrl;

    public static WebViewControlAction newAction() {
        return new WebViewControlAction();
    }

    public WebViewControlAction setUrl(String url) {
        mUrl = url;
        return this;
    }
}
