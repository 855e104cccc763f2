/*
 * Builds the parameters for account requests and sends them through HttpUtil. The two login
 * methods parse the reply into a LoginResponse with Gson and hand the account to UserDao before
 * the caller's onSuccess runs. The other four methods pass the raw data object straight to the
 * caller.
 */
package com.galratro.core.server.account;

import android.content.Context;
import android.text.TextUtils;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.common.constants.Url;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.HttpUtil;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.LogUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号相关请求
 */
public class AccountManager {

    /**
     * 账号密码 / 登录 token 登录，成功后保存账号
     */
    public void login(final Context context, final UserInfo userInfo, int loginType, final UnionCallBack<LoginResponse> callBack) {
        // Every field is sent even when empty, because HttpUtil turns null values into empty
        // strings.
        Map<String, Object> params = new HashMap<>();
        params.put("account", userInfo.getUserAccount());
        params.put("password", userInfo.getPassword());
        params.put("login_token", userInfo.getLoginToken());
        params.put("tel", userInfo.getTelNum());
        params.put("register", userInfo.isRegister() ? "1" : "0");
        params.put("login_type", loginType);
        HttpUtil.post(Url.USER_LOGIN, params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Reply keys that LoginResponse lacks are ignored, and missing ones leave its
                // fields null or false.
                LoginResponse response = new Gson().fromJson(data.toString(), LoginResponse.class);
                UserInfo save = new UserInfo();
                // The stored entry depends on whether a phone number was given. With 13812341234
                // the account name becomes 手机登录:13812341234; without a number, the typed account
                // and password are kept as entered.
                if (!TextUtils.isEmpty(userInfo.getTelNum())) {
                    // 手机账号以登录 token 作为密码保存
                    save.setUserAccount("手机登录:" + userInfo.getTelNum());
                    save.setPassword(response.getLogin_token());
                } else {
                    save.setUserAccount(userInfo.getUserAccount());
                    save.setPassword(userInfo.getPassword());
                }
                // Saving comes before the caller's onSuccess, so the caller can read the stored
                // account at once.
                UserDao.getInstance(context).save(save);
                LogUtil.d("===AccountManager", "登录成功");
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("login fail " + msg);
                // A failure saves nothing and passes HttpUtil's message on unchanged.
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * 第三方登录（qphone：一键登录 token）
     */
    public void startOuth(final Context context, String type, Map<String, Object> map, final UnionCallBack<LoginResponse> callBack) {
        // The caller's map is copied, so adding type leaves it untouched. The map must not be
        // null, since copying a null map throws.
        Map<String, Object> params = new HashMap<>(map);
        params.put("type", type);
        HttpUtil.post(Url.USER_OAUTH, params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LoginResponse response = new Gson().fromJson(data.toString(), LoginResponse.class);
                UserInfo save = new UserInfo();
                // The stored name takes the phone number from the server reply, not from the
                // request.
                save.setUserAccount("手机登录:" + response.getTel());
                save.setPassword(response.getLogin_token());
                UserDao.getInstance(context).save(save);
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("startOuth fail " + msg);
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * 公告事件上报
     */
    public void configReportevent(String token, Integer noticeId, Integer noticeType, int eventType, UnionCallBack<JSONObject> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", token);
        // Null ids are sent as empty strings by HttpUtil.
        params.put("notice_id", noticeId);
        params.put("notice_type", noticeType);
        params.put("event_type", eventType);
        HttpUtil.post(Url.REPORT_EVENT, params, callBack);
    }

    public void getUserCenterInfo(String uid, String token, UnionCallBack<JSONObject> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("access_token", token);
        HttpUtil.post(Url.USER_CENTER_INFO, params, callBack);
    }

    public void bindPhone(String token, String uid, String phone, UnionCallBack<JSONObject> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("access_token", token);
        params.put("phone", phone);
        HttpUtil.post(Url.BIND_PHONE, params, callBack);
    }

    public void certify(String token, String realName, String idNumber, UnionCallBack<JSONObject> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", token);
        params.put("real_name", realName);
        params.put("id_number", idNumber);
        HttpUtil.post(Url.CERTIFY, params, callBack);
    }
}
