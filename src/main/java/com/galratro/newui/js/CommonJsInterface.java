/*
 * Bridges a web page in a WebView to native SDK features. Once setWebView has stored the view,
 * registered the broadcast receiver and installed the file-chooser client, the page calls the
 * @JavascriptInterface methods. These read SDK, device, user, role and support details as JSON
 * strings, sign parameter maps, copy text, open other apps, dialers or browsers, save images and
 * open native account screens. Two calls answer later by putting a result into a script template
 * from the page and running it in the same WebView: one with user-center data, one with a code
 * delivered by broadcast. Most int-returning methods give 1 when a view is set and 0 otherwise,
 * though some return 1 regardless.
 */
package com.galratro.newui.js;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.common.bean.FeedbackInfo;
import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.permission.ZKPermissionManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.ImageUtil;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.floatview.CommonFragmentContainerActivity;
import com.zkyouxi.library.imgsel.ISNav;
import com.zkyouxi.library.imgsel.common.ImageLoader;
import com.zkyouxi.library.imgsel.config.ISListConfig;
import com.zkyouxi.union.res.UrlCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonJsInterface {
    public static final String INTERFACE_NAME = "ZKNSDK";
    /**
     * Script template from the latest callWechatBind. Because it is static, every instance shares
     * it. WechatRegister fills its single %s with the received code, so it stays null until that
     * call and afterwards holds the newest template.
     */
    private static String jsStr;
    // 申请存储权限
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set only by setWebView. Several methods check it for null, but getSdkInfo, logout,
     * bindPhone, savePicture and getRoleInfo use it directly, so they need setWebView to have run
     * first.
     */
    private WebView mWebView;
    /**
     * Registered in setWebView and set to null by releaseWechatRegister. That null makes
     * unregistering happen at most once, even when both logout and view detach reach it.
     */
    private BroadcastReceiver wechatRegister = new WechatRegister();

    /**
     * Builds a flat JSON object from SdkInfo and, when feedback info is loaded, its contact
     * fields. Without feedback info only the four SDK keys appear. A JSONException keeps the keys
     * already put, so the page gets a partial object rather than an error.
     */
    @JavascriptInterface
    public String getSdkInfo() {
        LogUtil.d("===CommonJsInterface", "getSdkInfo");
        JSONObject json = new JSONObject();
        try {
            json.put("ad_id", SdkInfo.getInstance().getUnionChannel());
            json.put("app_id", SdkInfo.getInstance().getAppId());
            json.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
            json.put("package_name", SdkInfo.getAppName(mWebView.getContext()));
            FeedbackInfo feedbackInfo = SdkServiceInfoManager.getInstance().getFeedbackInfo();
            if (feedbackInfo != null) {
                json.put("qq_list", UiUtil.list2String(feedbackInfo.getQq()));
                json.put("tel_list", UiUtil.list2String(feedbackInfo.getTel()));
                json.put("time_range", feedbackInfo.getTime_range());
                json.put("wechat", feedbackInfo.getWechat());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Parses the extra data as a JSON object and returns it re-serialised. Any failure while
     * parsing falls back to the empty object {}.
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        LogUtil.d("===CommonJsInterface", "getDeviceInfo");
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(DeviceInfo.getInstance().getExtraData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Answers twice. It returns the basic account fields at once, and it asks AccountManager for
     * user-center data, whose JSON is later placed into jsCode's %s and run in the page. jsCode
     * therefore needs exactly one %s placeholder. With no logged-in user the result is {} and no
     * script runs.
     */
    @JavascriptInterface
    public String getUserInfo(final String jsCode) {
        LogUtil.d("===CommonJsInterface", "getUserInfo");
        JSONObject json = new JSONObject();
        try {
            UnionUserInfo unionUserInfo = UserManager.getInstance().getUserInfo();
            if (unionUserInfo != null) {
                json.put("user_id", unionUserInfo.getUnion_user_id());
                json.put("user_name", unionUserInfo.getUnion_user_account());
                json.put("access_token", unionUserInfo.getAccess_token());
                json.put("is_vip", unionUserInfo.isVip());

                AccountManager accountManager = new AccountManager();
                accountManager.getUserCenterInfo(UserManager.getInstance().getUserInfo().getUnion_user_id(),
                        UserManager.getInstance().getUserInfo().getAccess_token(), new UnionCallBack<JSONObject>() {
                            @Override
                            public void onSuccess(final JSONObject jsonObject) {
                                // post moves the format and script run onto the view's own thread,
                                // which WebView calls require whatever thread the callback arrives
                                // on.
                                mWebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String result = String.format(jsCode, jsonObject.toString());
                                        // evaluateJavascript exists from API 19 on; older versions
                                        // run the same script through a javascript: URL.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            mWebView.evaluateJavascript("javascript:" + result, null);
                                        } else {
                                            mWebView.loadUrl("javascript:" + result);
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onFailure(String msg) {
                                LogUtil.e(msg);
                            }
                        });
            } else {
                LogUtil.e("CommonJsInterface getUserInfo unionUserInfo is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 不输出 access_token
        LogUtil.d("return***" + json.optString("user_id"));
        return json.toString();
    }

    /**
     * Turns the page's JSON into a map for ServiceInfo.getAllSign. Each top-level value is read as
     * a string, and one that starts with { and ends with } is parsed again into a nested map of
     * strings, one level deep only. For example {"a":1,"b":{"c":2}} becomes a→"1" and b→{c→"2"}.
     * On malformed JSON the keys read so far are still signed.
     */
    @JavascriptInterface
    public String getSign(String data) {
        LogUtil.d("===CommonJsInterface", "getSign");
        LogUtil.d("h5 getSign" + data);

        Map<String, Object> params = new HashMap<>();
        try {
            JSONObject hostObject = new JSONObject(data);
            Iterator<String> sIterator = hostObject.keys();
            while (sIterator.hasNext()) {
                String key1 = sIterator.next();
                String value = hostObject.getString(key1);
                // 判断是否为{key:value}对象
                if (value.startsWith("{") && value.endsWith("}")) {
                    //如果是，新建一个对象进行解析
                    JSONObject hostObject2 = new JSONObject(value);
                    Map<String, Object> params2 = new HashMap<>();
                    Iterator<String> sIterator2 = hostObject2.keys();
                    while (sIterator2.hasNext()) {
                        String key2 = sIterator2.next();
                        params2.put(key2, hostObject2.getString(key2));
                    }
                    params.put(key1, params2);
                } else {

                    params.put(key1, value);
                }

            }

        } catch (JSONException e) {
            LogUtil.e("h5 getSign is error" + e.getMessage());
            e.printStackTrace();
        }
        return ServiceInfo.getAllSign(params);
    }

    /**
     * Unregisters the receiver before the SDK logout, so no later code delivery reaches this page.
     */
    @JavascriptInterface
    public void logout() {
        LogUtil.d("===CommonJsInterface", "logout");
        releaseWechatRegister();
        UnionSDK.getInstance().logout(mWebView.getContext());
    }


    /**
     * Starts CommonFragmentContainerActivity with a fixed type extra. It returns nothing, so the
     * page gets no result from that screen.
     */
    @JavascriptInterface
    public void bindPhone() {
        LogUtil.d("===CommonJsInterface", "bindPhone");
        Intent intent = new Intent(mWebView.getContext(), CommonFragmentContainerActivity.class);
        intent.putExtra("type", "手机绑定");
        mWebView.getContext().startActivity(intent);
    }

    /**
     * Copies through ClipboardManager.setText and shows no toast. Returns 1 when a view is set and
     * 0 before setWebView.
     */
    @JavascriptInterface
    public int copy(String text) {
        LogUtil.d("===CommonJsInterface", "copy");
        if (mWebView != null) {
            ClipboardManager cm = (ClipboardManager) mWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
            return 1;
        }
        return 0;
    }

    /**
     * Returns 1 both after copying and when no clipboard service is available, so the result only
     * tells whether a view was set.
     */
    @JavascriptInterface
    public int textCopy(String text) {
        LogUtil.d("textcopy");
        if (mWebView != null) {
            ClipboardManager cm = (ClipboardManager) mWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            if (cm == null) {
                return 1;
            }
            cm.setPrimaryClip(clip);
            UiUtil.showShortToastOnUiThread(mWebView.getContext(), "复制成功");
            return 1;
        }
        return 0;
    }

    @JavascriptInterface
    public int shareToTarget(String text) {
        LogUtil.d("===CommonJsInterface", "shareToTarget");
        if (mWebView != null) {
            if (text.contains("://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                mWebView.getContext().startActivity(intent);
            } else {
                PackageManager packageManager = mWebView.getContext().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(text);
                if (intent != null) {
                    mWebView.getContext().startActivity(intent);
                }
            }
            return 1;
        }
        return 0;
    }

    /**
     * browserList holds |-separated entries of the form package/suffix. The text before the first
     * / is the package, and the whole entry with slashes removed is the class name. For example
     * com.example.b/.Main gives package com.example.b and class com.example.b.Main.
     */
    @JavascriptInterface
    public int turnToDownLoad(String browserList, String text) {
        LogUtil.d("download:" + text);
        if (mWebView != null) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));

            // The first listed browser that is installed opens the link; with none, the default one.
            String[] arr = browserList.split("\\|");
            for (String browser : arr) {
                LogUtil.d("跳转的浏览器包名:" + browser.split("/")[0] + "跳转的浏览器全名:" + browser.replace("/", ""));
                intent.setClassName(browser.split("/")[0], browser.replace("/", ""));
                // Only ActivityNotFoundException moves on to the next entry; other failures to
                // start leave the method.
                try {
                    mWebView.getContext().startActivity(intent);
                    return 1;
                } catch (ActivityNotFoundException e) {
                    LogUtil.d("浏览器未安装:" + browser);
                }
            }
            // Clearing the component turns the intent back into an implicit view, so the system
            // chooses the handler.
            intent.setComponent(null);
            mWebView.getContext().startActivity(intent);

            return 1;
        }
        return 0;
    }

    /**
     * web 打电话函数
     *
     * @param phone 电话号码 调用的Uri格式为“tel:+号码”。
     */
    @JavascriptInterface
    public int turnCall(String phone) {
        LogUtil.d("===CommonJsInterface", "turnCall");
        if (mWebView != null) {
            // ACTION_DIAL only fills in the dialer, so no call permission is involved. The result
            // is 1 even when no view is set.
            Intent myCallIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phone));
            mWebView.getContext().startActivity(myCallIntent);
        }

        return 1;
    }

    /**
     * Does nothing for an empty string. If storage write permission is already held, the picture
     * is saved at once. Otherwise it requests the permission with request code 100, and a
     * background thread polls the permission until it is granted or 8000 ms pass, saving only in
     * the first case.
     */
    @JavascriptInterface
    public void savePicture(final String base64Str) {
        LogUtil.d("===CommonJsInterface", "savePicture");
        if (!base64Str.equals("")) {
            if (!ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").checkPermissionCompatible(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 未获取权限
                LogUtil.d("h5 WRITE_EXTERNAL_STORAGE not Denied");
                ActivityCompat.requestPermissions((Activity) mWebView.getContext(), PERMISSIONS_STORAGE, 100);
                // The poll runs on its own thread, so this bridge call returns and the permission
                // dialog can be answered meanwhile.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long timeStart = System.currentTimeMillis();
                        while (true) {
                            long timeNow = System.currentTimeMillis();
                            if (ZKPermissionManager.getSingleInstance().getPermissiom("init_with_imei").checkPermissionCompatible(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                LogUtil.d("===UnionSDK h5", "已经获取到权限");
                                break;
                            } else if ((timeNow - timeStart) > 8000) {
                                UiUtil.showLongToastOnUiThread(mWebView.getContext(), "没有获取到储存权限，请开启储存权限后再试..");
                                LogUtil.d("===UnionSDK h5", "没有获取到权限，超时");
                                return;
                            } else {
                                LogUtil.d("===UnionSDK h5", "没有获取到权限，正在等待");
                            }
                        }


                        ImageUtil.savePic(mWebView.getContext(), base64Str);
                        UiUtil.showLongToastOnUiThread(mWebView.getContext(), "已保存到相册");
                    }
                }).start();

            } else {
                // 已获取权限
                ImageUtil.savePic(mWebView.getContext(), base64Str);
                UiUtil.showLongToastOnUiThread(mWebView.getContext(), "已保存到相册");
            }
        }

    }

    /**
     * Opens a chat URI built around the given number. If no app handles it, the exception is
     * caught and a toast asks the user to install or update the app. Returns 1 even without a
     * view.
     */
    @JavascriptInterface
    public int turnQQ(String qq) {
        if (mWebView != null) {
            try {

                mWebView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "mqqwpa://im/chat?chat_type=crm&uin=" + qq + "&version=1&src_type=web&web_src=http::"
                                + "//wpa.b.qq.com")));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mWebView.getContext(), "请确认已安装QQ 或 升级到最新版本的QQ", Toast.LENGTH_SHORT).show();
            }

        }
        return 1;
    }

    /**
     * Logs out with a null callback before reopening the entry screen, so the old session ends
     * first. Returns 1 even with no view.
     */
    @JavascriptInterface
    public int switchAccount() {
        LogUtil.d("===CommonJsInterface", "switchAccount");
        if (mWebView != null) {
            UnionSDK.getInstance().logout(mWebView.getContext(), null);
            // The login entry opens; the game's login callback hears the account logged in next.
            new InvokeUi().invokeMain(mWebView.getContext(), null);

        }
        return 1;
    }

    /**
     * Reads the token and id before the view check, so UserManager must already hold a user. The
     * floating window detail is hidden while the certification UI runs and is shown again only on
     * success; after a failure it stays hidden.
     */
    @JavascriptInterface
    public int callCertifyTip() {

        LogUtil.d("===CommonJsInterface", "callCertifyTip");

        String token = UserManager.getInstance().getUserInfo().getAccess_token();
        String uid = UserManager.getInstance().getUserInfo().getUnion_user_id();
        if (mWebView != null) {

            UnionSDK.getInstance().getmUserCenterAdpater().hideFloatWindowDetail();

            new InvokeUi().invokeCertifyUI(mWebView.getContext(), token, uid, "无", "无", new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {
                    UnionSDK.getInstance().getmUserCenterAdpater().showFloatWindowDetail();
                }

                @Override
                public void onFailure(String msg) {

                }
            });

        }

        return 1;
    }

    /**
     * Same token and id lookup as callCertifyTip, but nothing here shows the floating window
     * detail again afterwards.
     */
    @JavascriptInterface
    public int callPhoneBind() {

        LogUtil.d("===CommonJsInterface", "callPhoneBind");

        String token = UserManager.getInstance().getUserInfo().getAccess_token();
        String uid = UserManager.getInstance().getUserInfo().getUnion_user_id();
        LogUtil.d(uid);
        if (mWebView != null) {
            UnionSDK.getInstance().getmUserCenterAdpater().hideFloatWindowDetail();
            new InvokeUi().invokeBindPhoneOnly(mWebView.getContext(), token, uid);
        }

        return 1;
    }

    /**
     * Returns 1 whether or not a view is set.
     */
    @JavascriptInterface
    public int hideSelf() {

        LogUtil.d("===CommonJsInterface", "hideSelf");
        if (mWebView != null) {
            UnionSDK.getInstance().getmUserCenterAdpater().hideFloatWindowDetail();
        }

        return 1;
    }

    /**
     * Same feedback keys as getSdkInfo, without the SDK fields. Returns {} when no feedback info
     * is loaded.
     */
    @JavascriptInterface
    public String getKfInfo() {
        LogUtil.d("===CommonJsInterface", "getKfInfo");
        JSONObject json = new JSONObject();
        try {

            FeedbackInfo feedbackInfo = SdkServiceInfoManager.getInstance().getFeedbackInfo();
            if (feedbackInfo != null) {
                json.put("qq_list", UiUtil.list2String(feedbackInfo.getQq()));
                json.put("tel_list", UiUtil.list2String(feedbackInfo.getTel()));
                json.put("time_range", feedbackInfo.getTime_range());
                json.put("wechat", feedbackInfo.getWechat());
            } else {
                LogUtil.e("CommonJsInterface FeedbackInfo is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("return kf" + json.toString());
        return json.toString();
    }

    /**
     * Prefers the SDK's current role serialised by Gson. Without one it falls back to the string
     * stored under logReport in preferences, and otherwise returns the empty string. On any
     * exception it returns whatever result held by then.
     */
    @JavascriptInterface
    public String getRoleInfo() {
        LogUtil.d("===CommonJsInterface", "getRoleInfo");
        String result = "";
        try {
            RoleInfo roleInfo = UnionSDK.getInstance().currentRoleInfo;
            if (roleInfo != null) {
                Gson gson = new Gson();
                result = gson.toJson(roleInfo);
            } else {
                String tmp = PreferenceUtil.getString(mWebView.getContext(), "logReport");
                if (!tmp.equals("")) {
                    result = tmp;
                }
                LogUtil.e("CommonJsInterface getUserInfo RoleInfo is null");
            }
            LogUtil.d("h5 getRoleInfo" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Stores the template in the static jsStr before opening the binding UI, so the code later
     * delivered by broadcast can be placed into it. A later call replaces the template for all
     * instances.
     */
    @JavascriptInterface
    public void callWechatBind(String script) {
        LogUtil.d("h5 method callWechatBind：" + script);
        if (mWebView != null) {
            jsStr = script;
            new InvokeUi().invokeWechat(mWebView.getContext());
        }
    }

    /**
     * Only logs the URL; no page opens.
     */
    @JavascriptInterface
    public void openLink(String url) {
        LogUtil.d("h5 method openLink：" + url);

    }


    /**
     * Called before the bridge is used. It stores the view, registers wechatRegister for
     * ZK_callWechatBind, ties unregistering to the view's detach, and replaces the view's
     * WebChromeClient with one that serves file inputs.
     */
    public void setWebView(WebView webView) {
        this.mWebView = webView;
        IntentFilter filter = new IntentFilter("ZK_callWechatBind");
        // Only this app's own broadcast (the WeChat callback) reaches the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mWebView.getContext().registerReceiver(wechatRegister, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mWebView.getContext().registerReceiver(wechatRegister, filter);
        }
        // The receiver goes when the page's view is closed, logged out or not.
        mWebView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                releaseWechatRegister();
            }
        });
        // A page's file input opens the image picker; the picked file's Uri, or none, goes back.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView that this client will answer filePathCallback. Both
                // callback paths do so, one with the Uri and one with null.
                turnImageSelectLocal(100, new UrlCallBack() {
                    @Override
                    public void onSuccess(Uri uri) {
                        filePathCallback.onReceiveValue(new Uri[]{uri});
                    }

                    @Override
                    public void onFail(String msg) {
                        filePathCallback.onReceiveValue(null);
                    }
                });
                return true;
            }
        });
    }


    /**
     * The null check makes later calls from logout or view detach do nothing once the receiver is
     * gone. It needs mWebView to be set.
     */
    private void releaseWechatRegister() {
        if (wechatRegister != null) {
            mWebView.getContext().unregisterReceiver(wechatRegister);
            wechatRegister = null;
        }
    }

    /**
     * Sets up the picker's Picasso loader and a single-select config, then opens the picker list
     * from the view's Activity with request code 13149. An empty selection reports onFail. Each
     * picked path becomes a content Uri through this app's image FileProvider. Any setup exception
     * reports onFail and shows a toast. Returns 1 in every case.
     */
    public int turnImageSelectLocal(int pressPercent, final UrlCallBack callBack) {


        if (mWebView != null) {

            try {
                ISNav.getInstance().init(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, String path, ImageView imageView) {
                        // The authority is the package name plus a fixed suffix, e.g.
                        // com.example.app.zk_lib_image_provider, so a provider must be declared
                        // under that authority.
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName().concat(".zk_lib_image_provider"), new File(path));
                        // Tagging every load "recycle" lets pause and resume act on all picker
                        // thumbnails together.
                        Picasso.with(context).load(uri).tag("recycle").into(imageView);
                    }

                    @Override
                    public void pauseDisplayImage(Context context) {
                        Picasso.with(context).pauseTag("recycle");

                    }

                    @Override
                    public void resumeDisplayImage(Context context) {
                        Picasso.with(context).resumeTag("recycle");
                    }
                }, mWebView.getContext());

                ISListConfig config = new ISListConfig.Builder()
                        .multiSelect(false)
                        // 是否记住上次选中记录
                        .rememberSelected(false)
                        .statusBarColor(Color.parseColor("#3F51B5"))
                        .build();
                ISNav.getInstance().setCallBack(new ISNav.imageSelectCallBack() {
                    @Override
                    public void callBack(ArrayList<String> pathList) {
                        if (pathList.isEmpty()) {
                            Log.d("uploadMessage", "no chose");
                            callBack.onFail("no chose");
                        } else {
                            Log.d("uploadMessage", pathList.size() + "");

                            // Each path calls onSuccess once.
                            for (String path : pathList) {
                                Uri uri = FileProvider.getUriForFile(mWebView.getContext(), mWebView.getContext().getPackageName().concat(".zk_lib_image_provider"), new File(path));
                                callBack.onSuccess(uri);

                            }
                        }
                    }


                }).toListActivity((Activity) mWebView.getContext(), config, 13149);
            } catch (Exception e) {
                callBack.onFail("选择图片失败");
                e.printStackTrace();
                Toast.makeText(mWebView.getContext(), "选择图片失败", Toast.LENGTH_SHORT).show();
            }
        }
        return 1;
    }

    /**
     * An inner class rather than a static one, so it reaches the outer mWebView to run the script.
     */
    public class WechatRegister extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String wechatCode = intent.getStringExtra("wechat_code");
            // Acts only when the broadcast carries wechat_code, callWechatBind has stored a
            // template, and the action matches.
            if (wechatCode != null && CommonJsInterface.jsStr != null && intent.getAction() != null && intent.getAction().equals("ZK_callWechatBind")) {
                // The code goes into the page's script as the text of a string, escaped.
                String code = JSONObject.quote(wechatCode).replace("'", "\\'");
                // Removing the first and last character drops the quotes that quote added. For
                // example a'b"c becomes "a'b\"c", then "a\'b\"c", then a\'b\"c, which fits inside
                // either quote style in the template.
                final String result = String.format(CommonJsInterface.jsStr, code.substring(1, code.length() - 1));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript("javascript:" + result, null);
                } else {
                    mWebView.loadUrl("javascript:" + result);
                }
            }
        }

    }
}
