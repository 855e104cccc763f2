/*
 * Lazily created singleton that posts a login token to the ban-check endpoint. The raw callback
 * gets the reply's data JSONObject on success or HttpUtil's message on failure, on the main
 * thread.
 */
package com.galratro.core.server.login;

import android.content.Context;

import com.galratro.core.common.constants.Url;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录后的封号检查
 */
public class LoginManager {
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public void checkLoginBan(Context context, String loginToken, UnionCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        // A null token is sent as an empty string.
        params.put("login_token", loginToken);
        HttpUtil.post(Url.CHECK_BAN, params, callBack);
    }
}
