/*
 * Opens the SDK's login, account, payment, update, verification and notification screens, and
 * drives WeChat sign-in and sharing through the WeChat Open SDK handle returned by
 * UnionApplication.getAPI(). invokeMain chooses the entry path: a stored account leads to
 * auto-login or the account chooser, otherwise one-tap phone login when ThirdLoginManager supports
 * it, else a login screen with or without visitor mode. Phone-login failures fall back to
 * invokeNewLoginActivity, guarded by the isLogging flag. Static fields hold state shared across
 * calls: the notice token and ids read by reportevent, and a notification queue filled by
 * notificationLogic and drained one entry per startNextNotification call.
 */
package com.galratro.invoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.galratro.core.UnionApplication;
import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.IReflex;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.ThirdLoginManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.application.ApplicationManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.server.pay.PayManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.usercenter.widget.FloatViewDetail;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.AutoLoginActivity;
import com.galratro.newui.AutoLoginSelectAccountActivity;
import com.galratro.newui.ExitActivity;
import com.galratro.newui.LoginActivity;
import com.galratro.newui.LoginNoVisitorActivity;
import com.galratro.newui.dialog.BindPhoneTip;
import com.galratro.newui.dialog.CertifyIDTip;
import com.galratro.newui.dialog.CheckUpdateDialog;
import com.galratro.newui.dialog.CommonH5Tip;
import com.galratro.newui.dialog.NotificationLogic;
import com.galratro.newui.dialog.ReportTipDialog;
import com.galratro.newui.pay.PayActivity;
import com.galratro.newui.utils.BindPhoneRecordUtil;
import com.galratro.newui.webview.CommonWebviewActivity;
import com.galratro.ts.H5TsServerGameActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeUi implements IReflex {
    /**
     * One dialog instance is reused for every user-center call, so isAdded can tell whether it is
     * already attached before showing it again.
     */
    private FloatViewDetail detail = new FloatViewDetail();
    /**
     * Instance field, so the guard only covers callbacks registered by this InvokeUi object.
     */
    private boolean isLogging = false;
    /**
     * Read by reportevent and startNextNotification; this class never assigns it, so it stays null
     * until some caller sets it.
     */
    public static String mAccessToken;
    /**
     * Boxed Integer, so the notice type and id may be null and are passed to configReportevent as
     * they are.
     */
    public static Integer mNotice_type;
    public static Integer mNotice_id; //公告id
    /**
     * Static, so the update dialog appears at most once per process: updateApp sets it after
     * posting the dialog and never clears it.
     */
    private static Boolean updateShow = false; //升级弹框

    @Override
    public void invokeExit(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, ExitActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 发起微信登录
     */
    public void invokeWechat(Context mContext) {
        //判断微信客户端是否安装
        if (!UnionApplication.getAPI().isWXAppInstalled()) {
            //微信客户端没有安装
            UiUtil.showShortToastOnUiThread(mContext, "您还未安装微信客户端～");
            return;
        }
        // Requests the user-info scope; the state value is echoed back in the SendAuth response so
        // the result can be matched to this request.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "zk_sdk_wechat";
        UnionApplication.getAPI().sendReq(req);
    }

    /**
     * 分享至微信
     * type: 参数说明 文本(txt),链接(url)
     */
    public void invokeWechatShare(Context mContext, String title, String url, String desc, String type, final String base64) {
        // All arguments are logged before the install check, so they show even when nothing is
        // sent.
        LogUtil.d(title);
        LogUtil.d(url);
        LogUtil.d(desc);
        LogUtil.d(type);
        LogUtil.d(base64);
        //判断微信客户端是否安装
        if (!UnionApplication.getAPI().isWXAppInstalled()) {
            //微信客户端没有安装
            UiUtil.showShortToastOnUiThread(mContext, "您还未安装微信客户端～");
            return;
        }

        // type is compared by calling equals on it, so a null type throws NullPointerException;
        // any value other than txt or url sends nothing.
        if (type.equals("txt")) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = title + url + desc;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = title + url + desc;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The millisecond timestamp serves as the transaction id, so each request can be told
            // apart in the reply.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            UnionApplication.getAPI().sendReq(req);
        } else if (type.equals("url")) {
            //初始化WXWebpageObject，填写url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            // 缩略图由base64解码，放在子线程中处理
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap thumb = UiUtil.base64ToBitmap(base64);
                    msg.setThumbImage(thumb);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    UnionApplication.getAPI().sendReq(req);
                }
            }).start();
        }
    }

    /**
     * The callback set is registered before login is called. A pre-login code of 1022 only logs; a
     * login code of 1000 exchanges the token on the server and then runs a ban check. Every path
     * that opens the fallback login screen goes through the isLogging guard.
     */
    public void invokePhoneAuth(final Context mContext) {
        // Each attempt may open the login screen again.
        isLogging = false;
        ThirdLoginManager.getInstance().setThirdLoginCallBacK(new ThirdLoginManager.ThirdLoginCallBack() {
            @Override
            public void preLoginStart() {
            }

            @Override
            public void preLoginResult(int code, String result) {
                // Only code 1022 is treated as a non-failure here; every other code counts as a
                // failed pre-login.
                if (code == 1022) {
                    LogUtil.d(result);
                } else {
                    LogUtil.d("===InvokeUi", "login4");
                    // Several failure callbacks of one attempt share this flag, so only the first
                    // one to arrive opens the login screen. Later ones skip it while the flag stays true.
                    if (!isLogging) {
                        isLogging = true;
                        invokeNewLoginActivity(mContext, null);
                    }
                    LogUtil.d("shanyan pre getcode  fail!");
                }
            }

            @Override
            public void loginStart() {
            }

            @Override
            public void loginResult(int code, final String token) {
                // Only code 1000 proceeds; its token is passed to AccountManager.startOuth under
                // the qphone type as access_token.
                if (code == 1000) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("access_token", token);
                    final AccountManager manager = new AccountManager();
                    manager.startOuth(mContext, "qphone", map, new UnionCallBack<LoginResponse>() {
                        @Override
                        public void onSuccess(final LoginResponse loginResponse) {
                            LogUtil.d("qphone登录成功");
                            // A successful exchange must still pass the ban check with the
                            // returned login token; only then is the inner login callback told,
                            // and that step is skipped when the callback is null.
                            LoginManager.getInstance().checkLoginBan(mContext, loginResponse.getLogin_token(),
                                    new UnionCallBack() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            if (UnionSDK.sLoginInnerCallback != null) {
                                                UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                                            }
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            // A failed ban check shares the same guard, so it
                                            // opens the login screen only if no earlier callback
                                            // of this attempt did.
                                            if (!isLogging) {
                                                isLogging = true;
                                                invokeNewLoginActivity(mContext, null);
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(String msg) {
                            // A failed server exchange only shows the message; no login screen
                            // opens on this path.
                            UiUtil.showShortToastOnUiThread(mContext, msg);
                        }
                    });
                } else {
                    // Any login code other than 1000 shows a toast and then falls back to the
                    // normal login screen.
                    UiUtil.showShortToastOnUiThread(mContext, "该手机卡无法使用一键登录");
                    LogUtil.d("===InvokeUi", "login3");
                    if (!isLogging) {
                        isLogging = true;
                        invokeNewLoginActivity(mContext, null);
                    }
                }
            }

            @Override
            public void initStart() {
            }

            @Override
            public void initResult(int code, String result) {
            }
        });
        ThirdLoginManager.getInstance().login(mContext);
    }

    public void invokeUserCenter(Context mContext) {
        // isAdded stops a second show while the panel is already attached; the Context is set
        // again before each show.
        if (!detail.isAdded()) {
            detail.setContext(mContext);
            // The cast requires an Activity context; any other Context throws ClassCastException.
            Activity activity = (Activity) mContext;
            detail.show(activity.getFragmentManager(), "user_center");
        }
    }

    public static void invokeCommonH5Tip(Context mContext, String realUrl, String info) {
        LogUtil.d("invokeCommonH5Tip");
        CommonH5Tip.show(mContext, realUrl, info);
    }


    @Override
    public void invokeMain(Context mContext, UserInfo curUser) {
        // A user with a non-empty account counts as returning; a null user or an empty account
        // takes the first-login branch.
        if (curUser != null && !TextUtils.isEmpty(curUser.getUserAccount())) {
            // When is_auto_login is false, the account chooser opens directly; when it is true,
            // the choice depends on whether the SDK already reports a login.
            if (PreferenceUtil.getBooleanDefaultTrue(mContext, "is_auto_login")) {
                // 已登录时进入账号选择，否则自动登录
                if (UnionSDK.getInstance().logined) {
                    invokeHistoryUI(mContext);
                    LogUtil.d("===InvokeUi", "invokeHistoryUI");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, AutoLoginActivity.class);
                    mContext.startActivity(intent);
                    LogUtil.d("===InvokeUi", "AutoLoginActivity");
                }
            } else {
                invokeHistoryUI(mContext);
                LogUtil.d("===InvokeUi", "invokeHistoryUI2");
            }
        } else {
            // With no stored account, one-tap phone login is tried first; otherwise the same
            // screen choice as invokeNewLoginActivity is made, but without FLAG_ACTIVITY_NEW_TASK.
            if (ThirdLoginManager.getInstance().isSupport()) {
                invokePhoneAuth(mContext);

            } else {
                LogUtil.d("===InvokeUi", "login1" + SdkInfoV2.getInstance().getDisableFunc());
                Intent intent = new Intent();
                List<UserInfo> userInfos = UserDao.getInstance(mContext).findAllByTimeOrder();
                // 如果disable_func=1的情况下 屏蔽游客模式
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) &&
                        userInfos.isEmpty()) {
                    intent.setClass(mContext, LoginNoVisitorActivity.class);

                } else {

                    intent.setClass(mContext, LoginActivity.class);
                }
                mContext.startActivity(intent);
            }
        }
    }

    public static void invokeTsActivity(Context mContext, Integer screenMode, String entryPoint) {
        LogUtil.d("===InvokeUi", "invokeTsActivity");
        Intent intent = new Intent();
        intent.setClass(mContext, H5TsServerGameActivity.class);
        intent.putExtra("screen_mode", screenMode);
        intent.putExtra("entry_point", entryPoint);
        mContext.startActivity(intent);
    }

    /**
     * Static, so the phone-login callbacks can call it with only the Context they captured.
     */
    public static void invokeNewLoginActivity(Context mContext, UnionCallBack unionCallBack) {
        LogUtil.d("===InvokeUi", "invokeNewLoginActivity");
        Intent intent = new Intent();
        // Stored accounts are loaded only to test for emptiness: disable_func "1" with two saved
        // accounts still opens LoginActivity, and only "1" with none opens the visitor-free
        // screen.
        List<UserInfo> userInfos = UserDao.getInstance(mContext).findAllByTimeOrder();
        // 如果disable_func=1的情况下 屏蔽游客模式
        if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) &&
                userInfos.isEmpty()) {
            intent.setClass(mContext, LoginNoVisitorActivity.class);

        } else {

            intent.setClass(mContext, LoginActivity.class);
        }
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, which Android
        // requires for such starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void invokeHistoryUI(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, AutoLoginSelectAccountActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Asks the server for update info. A type above zero shows the update dialog once per process
     * and hands the caller's callback to it, with type 1 passing true to setTip; otherwise the
     * callback gets onSuccess with either the update JSON or the error text.
     */
    public void updateApp(Context mContext, UnionCallBack unionCallBack) {

        ApplicationManager mApplicationManager = new ApplicationManager();
        mApplicationManager.updateApplication(mContext, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The cast assumes updateApplication delivers a JSONObject on success.
                JSONObject updateInfo = (JSONObject) data;

                final String tips = updateInfo.optString("tips");
                final String url = updateInfo.optString("url");
                // optInt returns 0 for a missing key, so a response without type counts as no
                // update and goes straight to the callback.
                final int type = updateInfo.optInt("type"); //升级状态
                if (type > 0 && !updateShow) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CheckUpdateDialog d = new CheckUpdateDialog();
                            d.setContext(mContext);
                            d.setTip(tips, url, type == 1);
                            d.setCallBack(unionCallBack);
                            d.show(((Activity) mContext).getFragmentManager(), "CheckUpdateDialog");
                        }
                    });
                    // Set right after posting, before the dialog is shown, so a second response
                    // arriving meanwhile takes the else branch and calls the callback directly.
                    updateShow = true;
                } else {
                    unionCallBack.onSuccess(data);
                }
            }

            @Override
            public void onFailure(String error) {
                // Failure is reported through onSuccess with the error text, so the caller's flow
                // continues either way.
                unionCallBack.onSuccess(error);
            }
        });
    }

    public void invokeCommonWebview(Context context, String activityType) {

        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("ActivityType", activityType);
        // An Activity context starts the webview in its own task; any other Context needs
        // FLAG_ACTIVITY_NEW_TASK for Android to allow the start.
        if(!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void invokeBindPhoneOnly(Context mContext, String accessToken, String uid) {
        BindPhoneTip bindPhoneTip = new BindPhoneTip();
        bindPhoneTip.setContext(mContext);
        // The third argument true separates this call from invokeBindPhoneUI, which uses the
        // two-argument setBaseInfo.
        bindPhoneTip.setBaseInfo(accessToken, uid, true);
        bindPhoneTip.show(((Activity) mContext).getFragmentManager(), "bind_phone_tip");
    }

    public void invokeCertifyUI(Context mContext, String accessToken, String uid, String demoName, String demoID, UnionCallBack onDismissCallback) {
        // Logs the current stack trace so the caller that requested the certification screen can
        // be seen.
        Log.d("====invokeCertifyUItest", Log.getStackTraceString(new Throwable()));
        CertifyIDTip tip = new CertifyIDTip();
        tip.setContext(mContext);
        tip.setBaseInfo(accessToken, demoName, demoID);
        tip.setDismissCallback(onDismissCallback);
        Activity a = (Activity) mContext;
        tip.show(a.getFragmentManager(), "certify_id_tip");
    }

    public void invokeBindPhoneUI(Context mContext, String accessToken, String uid) {
        // When BindPhoneRecordUtil says the prompt should not show, binding is skipped and the
        // flow moves straight to certification for the current UserManager user.
        if (!BindPhoneRecordUtil.isShouldShowBindPhone(mContext)) {
            UnionUserInfo userInfo = UserManager.getInstance().getUserInfo();
            UnionSDK.getInstance().onCertifyUser(mContext, userInfo, null, true);
            return;
        }

        BindPhoneTip bindPhoneTip = new BindPhoneTip();
        bindPhoneTip.setContext(mContext);
        bindPhoneTip.setBaseInfo(accessToken, uid);
        bindPhoneTip.show(((Activity) mContext).getFragmentManager(), "bind_phone_tip");
    }


    /**
     * Sends event_type with the static token and notice ids; both callbacks are empty, so the
     * result is ignored and nothing is retried.
     */
    public static void reportevent(int event_type) {
        AccountManager mAccountManager = new AccountManager();
        mAccountManager.configReportevent(mAccessToken, mNotice_id, mNotice_type, event_type, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
            }

            @Override
            public void onFailure(String failueDesc) {

            }
        });
    }


    @Override
    public void invokePay(Context mContext, UnionUserInfo user, PayInfo payInfo, String url) {
        // Payment goes through the PayManager singleton with PayActivity as the screen class; the
        // cast requires an Activity context.
        PayManager.getInstance().getPayConfig((Activity) mContext, PayActivity.class, user, payInfo);
    }

    /**
     * Static, so it keeps the last Context given to notificationLogic, and startNextNotification
     * uses it for every queued notification.
     */
    private static Context mContext;
    /**
     * Queue of follow-up notifications; startNextNotification always takes and removes index 0.
     */
    private static JSONArray mNotificationData;//次序

    /**
     * Stores the Context and the next queue before the first notification starts, so
     * startNextNotification sees this call's queue from the moment that notification runs.
     */
    public static void notificationLogic(Context context, final String accessToken, final JSONObject o) {
        mContext = context;
        LogUtil.d("===InvokeUi", "notificationLogic-");
        try {
            // The "next" array becomes the queue of follow-up notifications. If the key is
            // missing, the exception is caught and the queue is emptied.
            mNotificationData = o.getJSONArray("next");
            LogUtil.d("===InvokeUi", "notificationLogic-" + "next" + mNotificationData);
        } catch (JSONException e) {
            mNotificationData = null;
            e.printStackTrace();
        }
        // The first notification is o itself, shown with the accessToken argument, while queued
        // entries use the static mAccessToken.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationLogic notificationLogic = new NotificationLogic();
                notificationLogic.startNotification(context, o, accessToken);
            }
        }).start();
    }

    /**
     * Takes the head of the queue, starts it on a new thread and removes it; a null or empty queue
     * does nothing. With three entries, three calls show them in order and a fourth call does
     * nothing.
     */
    public static void startNextNotification() {
        LogUtil.d("===InvokeUi", "startNextNotification-" + (mNotificationData == null ? 0 : mNotificationData.length()));
        try {
            if (mNotificationData != null && mNotificationData.length() > 0) {
                final JSONObject o = mNotificationData.getJSONObject(0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationLogic n = new NotificationLogic();
                        n.startNotification(mContext, o, mAccessToken);
                    }
                }).start();
                // Removal runs on this thread after start(), but o was read beforehand, so the
                // worker already holds its own entry.
                mNotificationData.remove(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static ReportTipDialog reportTip;

}
