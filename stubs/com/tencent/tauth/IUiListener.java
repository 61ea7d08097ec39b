package com.tencent.tauth;

/**
 * Stand-in for the QQ login SDK's result listener (the SDK is not served by a public registry).
 * Only the members the program calls.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
