/*
 * UI helpers shared by the SDK. runOnUiThread runs work at once when already on the main thread
 * and posts it to the main looper otherwise. The toast and progress-dialog helpers go through it,
 * so they may be called from any thread. A single progress dialog is kept in a static field shared
 * by all callers.
 */
package com.galratro.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import com.galratro.core.UnionApplication;
import com.zk.chameleon.channel.utils.DialogUtil;

import java.util.List;

public class UiUtil {
    /**
     * Read and written only inside main-thread runnables.
     */
    private static Dialog sProgressDialog;

    public static void runOnUiThread(Runnable r) {
        // On the main thread the work runs inline, so it is finished before the caller's next
        // line.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void showShortToastOnUiThread(final Context context, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showLongToastOnUiThread(final Context context, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showProgressDialog(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog still showing is dismissed before the new one replaces it, so repeated
                // calls leave only one on screen.
                if (sProgressDialog != null && sProgressDialog.isShowing()) {
                    sProgressDialog.dismiss();
                }
                sProgressDialog = DialogUtil.createDialog(context, false, null);
                sProgressDialog.show();
            }
        });
    }

    public static void hideProgressDialog(Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sProgressDialog != null && sProgressDialog.isShowing()) {
                    sProgressDialog.dismiss();
                }
                // The field is cleared even when nothing was showing.
                sProgressDialog = null;
            }
        });
    }

    /**
     * base64（可带 data:image/...;base64, 前缀）转图片
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        // Everything up to the first comma is dropped, so data:image/png;base64,AAAA is decoded
        // from AAAA. Input without a comma is decoded whole.
        if (base64.contains(",")) {
            base64 = base64.substring(base64.indexOf(",") + 1);
        }
        // Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray returns
        // null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Activity getGlobleActivity() {
        return UnionApplication.getCurrentActivity();
    }

    public static String list2String(List<String> list) {
        // For example, [a, b] becomes "a,b", and null becomes an empty string.
        return list == null ? "" : TextUtils.join(",", list);
    }

    public static void setPasswordVisibility(boolean visible, EditText editText) {
        if (visible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor back at the end after the transformation change.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Checks the account before the password and shows a toast only for the first empty one.
     */
    public static boolean validateInput(Context context, String account, String password) {
        if (TextUtils.isEmpty(account)) {
            showShortToastOnUiThread(context, "请输入账号");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToastOnUiThread(context, "请输入密码");
            return false;
        }
        return true;
    }
}
