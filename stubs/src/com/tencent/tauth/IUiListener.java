package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's share result listener (the QQ SDK is served by no registry).
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
