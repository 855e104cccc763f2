/*
 * Singleton facade the game calls. init loads manifest and device configuration and fetches server
 * settings; login, pay and exit hand off to screens through InvokeUi; logout, logReport and
 * onCertifyUser manage the session. login, pay and exit return nothing and instead park a callback
 * in public static fields for the screens to call later, so a second call replaces the callback an
 * earlier screen would answer to. login's wrapper copies a successful LoginResponse into a
 * UnionUserInfo held by UserManager, which pay then reads. SdkInfo and Url can fall back to the
 * Application when init was skipped; DeviceInfo cannot.
 */
package com.galratro.core;

import android.app.Activity;
import android.content.Context;

import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.common.bean.FeedbackInfo;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.constants.Url;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.IReflex;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.manager.ThirdLoginManager;
import com.galratro.core.server.HttpUtil;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.usercenter.UserCenterAdapter;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.invoke.InvokeUi;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 游戏调用的 SDK 入口
 */
public class UnionSDK {
    private static UnionSDK sInstance;
    /**
     * Set by each login call and read by the login screens; it holds the wrapper built in login,
     * not the game's own callback.
     */
    public static UnionCallBack<LoginResponse> sLoginInnerCallback;
    public static UnionCallBack sPayInnerCallback;
    public static UnionCallBack sExitInnerCallback;
    /**
     * True from a successful login until logout.
     */
    public boolean logined = false;
    public RoleInfo currentRoleInfo;
    /**
     * Shared InvokeUi used for pay and exit; login creates a fresh instance each time instead.
     */
    private final IReflex reflex = new InvokeUi();
    private final UserCenterAdapter mUserCenterAdapter = new UserCenterAdapter();
    /**
     * Activity of the latest pay call, returned by getPayContext.
     */
    private Context mPayContext;

    public static synchronized UnionSDK getInstance() {
        if (sInstance == null) {
            sInstance = new UnionSDK();
        }
        return sInstance;
    }

    /**
     * 读取配置，向服务端取 SDK 配置
     */
    public void init(Activity activity, final UnionCallBack callBack) {
        // The four local setup steps run before the request, so configuration is loaded by the
        // time the request is made.
        SdkInfo.getInstance().init(activity);
        DeviceInfo.getInstance().init(activity);
        Url.init(activity);
        ThirdLoginManager.getInstance().init(activity);
        // Sent with an empty parameter map; callBack is invoked only from the response handlers
        // below.
        HttpUtil.post(Url.SDK_INIT, new HashMap<String, Object>(), new UnionCallBack<JSONObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(JSONObject data) {
                // optString yields an empty string rather than null when disable_func is missing,
                // so the stored value is non-null after a successful init.
                SdkInfoV2.getInstance().setDisableFunc(data.optString("disable_func"));
                JSONObject feedback = data.optJSONObject("feedback");
                // The feedback block is optional; when it is absent the previously stored
                // FeedbackInfo is left unchanged.
                if (feedback != null) {
                    SdkServiceInfoManager.getInstance().setFeedbackInfo(new Gson().fromJson(feedback.toString(), FeedbackInfo.class));
                }
                LogUtil.d("===UnionSDK", "init success");
                // callBack may be null here and in onFailure; init then only logs.
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("init fail " + msg);
                if (callBack != null) {
                    callBack.onFailure(msg);
                }
            }
        });
    }

    public void login(Activity activity, final UnionCallBack<UnionUserInfo> callBack) {
        // Replaced on every login call, so a screen still open from an earlier attempt reports to
        // this caller.
        sLoginInnerCallback = new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                UnionUserInfo user = new UnionUserInfo();
                user.setUnion_user_id(response.getUnion_user_id());
                user.setUnion_user_account(response.getUnion_user_account());
                user.setAccess_token(response.getAccess_token());
                user.setVip(response.isIs_vip());
                UserManager.getInstance().setUserInfo(user);
                logined = true;
                // Called without a null check, so unlike init, login needs a non-null callBack.
                callBack.onSuccess(user);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        };
        // Each attempt gets its own InvokeUi, whose isLogging lets it open one login screen.
        new InvokeUi().invokeMain(activity, UserDao.getInstance(activity).findCur());
    }

    public void pay(Activity activity, PayInfo payInfo, UnionCallBack callBack) {
        // Stored before the screen opens so the pay screen can answer through it.
        sPayInnerCallback = callBack;
        mPayContext = activity;
        // The user is whatever login stored in UserManager: null if nobody has logged in or after
        // logout. The URL is the server base followed by /page/pay.
        reflex.invokePay(activity, UserManager.getInstance().getUserInfo(), payInfo, Url.get(Url.SHOW_PAY_UI_V2));
    }

    public void exit(Activity activity, UnionCallBack callBack) {
        sExitInnerCallback = callBack;
        reflex.invokeExit(activity);
    }

    /**
     * 角色上报
     */
    public void logReport(Context context, RoleInfo roleInfo) {
        // Kept in memory and also saved as JSON under the logReport preference key, so the stored
        // copy outlives this process while currentRoleInfo does not.
        currentRoleInfo = roleInfo;
        PreferenceUtil.putString(context, "logReport", new Gson().toJson(roleInfo));
    }

    public void logout(Context context) {
        logout(context, null);
    }

    @SuppressWarnings("unchecked")
    public void logout(Context context, UnionCallBack callBack) {
        // Clears the in-memory user, the flag and the stored cur row; the per-account rows remain,
        // so saved accounts are still listed.
        UserManager.getInstance().setUserInfo(null);
        logined = false;
        UserDao.getInstance(context).delete("cur");
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    /**
     * 未实名的用户弹出实名认证
     */
    @SuppressWarnings("unchecked")
    public void onCertifyUser(final Context context, final UnionUserInfo user, final UnionCallBack callBack, boolean isShow) {
        // A null user returns without calling callBack at all.
        if (user == null) {
            LogUtil.e("onCertifyUser user is null");
            return;
        }
        new AccountManager().getUserCenterInfo(user.getUnion_user_id(), user.getAccess_token(), new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (!data.optBoolean("is_certified")) {
                    // A non-Activity context is swapped for the tracked resumed activity, which
                    // can itself be null when none is tracked.
                    Context activity = context instanceof Activity ? context : UnionApplication.getCurrentActivity();
                    // The certify screen receives callBack and answers through it; the last two
                    // arguments are passed as empty strings.
                    new InvokeUi().invokeCertifyUI(activity, user.getAccess_token(), user.getUnion_user_id(), "", "", callBack);
                } else if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("onCertifyUser " + msg);
                if (callBack != null) {
                    callBack.onFailure(msg);
                }
            }
        });
    }

    public Context getPayContext() {
        return mPayContext;
    }

    public UserCenterAdapter getmUserCenterAdpater() {
        return mUserCenterAdapter;
    }
}
