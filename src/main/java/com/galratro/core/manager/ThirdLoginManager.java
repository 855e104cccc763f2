/*
 * Wraps the one-key login service and reports each stage to a single registered
 * ThirdLoginCallBack. A caller sets the callback, calls init, may check isSupport, then calls
 * login. login fetches phone info first and opens the authorization page only when that step
 * returns 1022. Every callback call is guarded against a missing callback, so the stages still run
 * with none set and their results are then only logged.
 */
package com.galratro.core.manager;

import android.content.Context;

import com.galratro.core.utils.LogUtil;
import com.zkyouxi.onekey.OneKeyLoginManager;

/**
 * 一键登录：转发一键登录服务的结果
 */
public class ThirdLoginManager {
    private static ThirdLoginManager sInstance;
    /**
     * Only one listener is kept, and setting a new one replaces the old. Results already in flight
     * go to whichever listener is set when they arrive.
     */
    private ThirdLoginCallBack mCallBack;

    public static synchronized ThirdLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdLoginManager();
        }
        return sInstance;
    }

    public void setThirdLoginCallBacK(ThirdLoginCallBack callBack) {
        mCallBack = callBack;
    }

    public void init(Context context) {
        if (mCallBack != null) {
            mCallBack.initStart();
        }
        OneKeyLoginManager.getInstance().init(context, (code, result) -> {
            LogUtil.d("===ThirdLoginManager", "init " + code + " " + result);
            if (mCallBack != null) {
                mCallBack.initResult(code, result);
            }
        });
    }

    public boolean isSupport() {
        return OneKeyLoginManager.getInstance().isAvailable();
    }

    /**
     * 预取号成功（1022）后拉起授权，授权成功返回 1000 和 token
     */
    public void login(Context context) {
        if (mCallBack != null) {
            mCallBack.preLoginStart();
        }
        OneKeyLoginManager.getInstance().getPhoneInfo((code, result) -> {
            LogUtil.d("===ThirdLoginManager", "preLogin " + code);
            if (mCallBack != null) {
                mCallBack.preLoginResult(code, result);
            }
            // Any other pre-login code ends the flow after preLoginResult, with no loginStart or
            // loginResult.
            if (code == 1022) {
                if (mCallBack != null) {
                    mCallBack.loginStart();
                }
                OneKeyLoginManager.getInstance().openLoginAuth((loginCode, token) -> {
                    LogUtil.d("===ThirdLoginManager", "login " + loginCode);
                    if (mCallBack != null) {
                        mCallBack.loginResult(loginCode, token);
                    }
                });
            }
        });
    }

    public interface ThirdLoginCallBack {
        void preLoginStart();

        void preLoginResult(int code, String result);

        void loginStart();

        void loginResult(int code, String result);

        void initStart();

        void initResult(int code, String result);
    }
}
