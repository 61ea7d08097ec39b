/*
 * Thin static wrappers around GeneraryUsing and the clipboard. The int overloads resolve a string
 * resource first. The show overloads forward to showMessage, except the one that takes the text
 * before the context, which copies the text to the clipboard instead.
 */
package com.mimelin.sdk.utils.common;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.mimelin.sdk.activity.widget.GeneraryUsing;

/**
 * Small helpers for messages, toasts and copying to the clipboard.
 */
public class DialogUtils {

    /**
     * Dismisses the dialog when it is showing; null is ignored.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showToast(Context context, String msg) {
        GeneraryUsing.showToast(context, msg);
    }

    /**
     * An alert with the message and one confirm button.
     */
    public static void showMessage(Context context, String msg) {
        // The alert is shown at once and not returned, so callers cannot dismiss it through this
        // method.
        GeneraryUsing.createAlertDialog(context, msg).show();
    }

    public static void showMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    public static void show(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void show(Context context, int resId) {
        showMessage(context, resId);
    }

    /**
     * Copies the code to the clipboard.
     */
    public static void show(String code, Context context) {
        // The argument order, not the method name, picks this overload: show(code, context)
        // copies, while show(context, msg) shows an alert.
        copyToClipboard(code, context);
    }

    /**
     * Returns false when the clipboard service is not there.
     */
    public static boolean copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // The clip gets no label and replaces whatever the primary clip held.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
