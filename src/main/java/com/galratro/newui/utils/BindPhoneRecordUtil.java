package com.galratro.newui.utils;

import android.content.Context;

import com.galratro.core.utils.PreferenceUtil;

/**
 * Remembers whether the bind-phone prompt has been shown. It is due until BindPhoneTip records it.
 */
public class BindPhoneRecordUtil {
    private static final String KEY_BIND_PHONE_DUE = "bind_phone_due";

    //是否需要弹出绑定手机提示
    public static boolean isShouldShowBindPhone(Context context) {
        return PreferenceUtil.getBooleanDefaultTrue(context, KEY_BIND_PHONE_DUE);
    }

    //记录已弹出
    public static void record(Context context) {
        PreferenceUtil.putBoolean(context, KEY_BIND_PHONE_DUE, false);
    }
}
