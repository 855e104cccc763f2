/*
 * Contract UnionSDK uses to open the exit, login and pay screens; invokeMain receives the stored
 * current account, which may be null.
 */
package com.galratro.core.interfaces;

import android.content.Context;

import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;

public interface IReflex {
    void invokeExit(Context context);

    void invokeMain(Context context, UserInfo curUser);

    void invokePay(Context context, UnionUserInfo user, PayInfo payInfo, String url);
}
