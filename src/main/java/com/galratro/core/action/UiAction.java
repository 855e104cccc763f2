/*
 * Lets pay code open the bind-phone screen by forwarding the token and user id to a fresh
 * InvokeUi.
 */
package com.galratro.core.action;

import android.content.Context;

import com.galratro.invoke.InvokeUi;

public class UiAction {

    public void invokeBindPhoneUIFromPay(Context context, String token, String uid) {
        new InvokeUi().invokeBindPhoneUI(context, token, uid);
    }
}
