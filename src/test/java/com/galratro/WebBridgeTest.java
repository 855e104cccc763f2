/*
 * Tests the CommonJsInterface bridge that the user-center page calls, together with WeChat login
 * and share through InvokeUi. bridge() optionally logs in, opens the user center as the
 * DialogFragment tagged "user_center", keeps it and its WebView in the center and web fields, and
 * returns the bridge object registered on that WebView. installWechat makes the WeChat open SDK
 * see an installed client. pick() drives the page's file chooser and stores its answer in picked,
 * so one test can check both the screens the bridge opens and the values it hands back.
 */
package com.galratro;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.galratro.core.common.bean.ServiceInfo.getAllSign;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.floatview.CommonFragmentContainerActivity;
import com.galratro.newui.js.CommonJsInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

public class WebBridgeTest extends SdkTestCase {
    private final InvokeUi ui = new InvokeUi();
    private final UnionSDK sdk = UnionSDK.getInstance();
    private DialogFragment center;
    private WebView web;
    /**
     * The starting value differs from any chooser answer, so a null answer can be told apart from
     * no callback at all.
     */
    private Object picked = "unanswered";
    /**
     * This is a field so that a later login, such as the one after switching accounts, reports to
     * the same callback.
     */
    private final Result<UnionUserInfo> gameLogin = new Result<>();
    /**
     * Base64 image data, used as a share thumbnail, as a picture to save, and as the file offered
     * to the picker.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGOoBwAAgQCA05RTSgAAAABJRU5ErkJggg==";

    private CommonJsInterface bridge(boolean login) {
        if (login) {
            server.addAccount("p1", "pw1");
            UserInfo u = new UserInfo();
            u.setUserAccount("p1");
            u.setPassword("pw1");
            UserDao.getInstance(game).save(u);
            sdk.login(game, gameLogin);
            Activity auto = next(game);
            auto.findViewById(UIManager.getID(auto, "zk_newui_enter_game_btn")).performClick();
            await(() -> gameLogin.success);
            // After the login screens have run, the game activity is resumed again before the user
            // center opens.
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        }
        ui.invokeUserCenter(game);
        FragmentManager fm = game.getFragmentManager();
        // Executing pending transactions makes the fragment findable by tag at once rather than on
        // a later loop.
        fm.executePendingTransactions();
        center = (DialogFragment) fm.findFragmentByTag("user_center");
        web = (WebView) ((ViewGroup) center.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        return (CommonJsInterface) shadowOf(web).getJavascriptInterface(CommonJsInterface.INTERFACE_NAME);
    }

    private void installWechat() throws Exception {
        // The signature constant is read by reflection and given to an installed com.tencent.mm
        // package, so the open SDK's signature check accepts it as a client.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(game.getPackageManager()).installPackage(p);
    }

    // the page's <input type="file">
    private Activity pick() {
        // The callback keeps only the first URI, or null when the chooser answers with none.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked = uris == null ? null : uris[0], null);
        return next(game);
    }

    private Intent started() {
        // Intents are taken from the application queue, not from the game's own queue; each call
        // consumes one intent and returns null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private boolean shown() {
        return center.getDialog().isShowing();
    }

    @Test
    public void userCenterShowsTheBridgedPageAndHidesAndShows() throws Exception {
        CommonJsInterface js = bridge(false);
        assertEquals(server.url() + "/page/user_center", shadowOf(web).getLastLoadedUrl());
        assertTrue(shown());
        // Both hide and show are made off the main thread, as page calls arrive, and both act on
        // the same dialog.
        fromPage(js::hideSelf);
        assertFalse(shown());
        fromPage(sdk.getmUserCenterAdpater()::showFloatWindowDetail);
        assertTrue(shown());
    }

    @Test
    public void wechatLoginAndShareReachWechatElseToast() throws Exception {
        ui.invokeWechat(game);
        ui.invokeWechatShare(game, "t", "http://x", "d", "txt", "");
        // Without a client, login and share each show a toast and start nothing.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("您还未安装微信客户端～", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        installWechat();
        ui.invokeWechat(game);
        assertEquals("snsapi_userinfo", started().getStringExtra("_wxapi_sendauth_req_scope"));
        ui.invokeWechatShare(game, "t", "http://x", "d", "txt", "");
        assertTrue(started().getStringExtra("_wxtextobject_text").contains("http://x"));
        // This share is started asynchronously, so the test waits for the intent; the one-slot
        // array lets the lambda store the intent it found.
        ui.invokeWechatShare(game, "t", "http://x", "d", "url", PNG);
        Intent[] s = new Intent[1];
        await(() -> (s[0] = started()) != null);
        assertEquals("http://x", s[0].getStringExtra("_wxwebpageobject_webpageUrl"));
        assertNotNull(s[0].getByteArrayExtra("_wxobject_thumbdata"));
    }

    @Test
    public void bridgeInfoCallsAnswerWithTheRealValues() throws Exception {
        CommonJsInterface js = bridge(true);
        JSONObject info = new JSONObject(js.getSdkInfo());
        assertEquals("10001", info.getString("app_id"));
        assertEquals("800000", info.getString("qq_list"));
        assertEquals("400-000-0000", new JSONObject(js.getKfInfo()).getString("tel_list"));
        assertEquals("robolectric", new JSONObject(js.getDeviceInfo()).getString("model"));
        RoleInfo role = new RoleInfo();
        role.setRole_id("r1");
        sdk.logReport(game, role);
        assertEquals("r1", new JSONObject(js.getRoleInfo()).getString("role_id"));
        // The role stays readable after currentRoleInfo is cleared, so the bridge answers from a
        // value it kept after logReport.
        sdk.currentRoleInfo = null;
        assertEquals("r1", new JSONObject(js.getRoleInfo()).getString("role_id"));
        // getUserInfo returns the JSON at once and also evaluates the template with %s replaced by
        // that JSON; the evaluation arrives later, hence the await.
        assertEquals("p1", new JSONObject(js.getUserInfo("show(%s)")).getString("user_name"));
        await(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:show({") && script.contains("\"is_certified\":false"));
        // The JSON number 1 must sign the same as the string "1" passed to getAllSign.
        assertEquals(getAllSign(Map.of("a", "1", "b", "x")), js.getSign("{\"a\":1,\"b\":\"x\"}"));
    }

    @Test
    public void bridgeCopiesAndHandsIntentsOn() {
        CommonJsInterface js = bridge(true);
        ClipboardManager cm = game.getSystemService(ClipboardManager.class);
        // copy returns 1 after filling the clipboard, and textCopy also shows a toast.
        assertEquals(1, js.copy("a"));
        assertEquals("a", cm.getText().toString());
        js.textCopy("b");
        assertEquals("b", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        js.shareToTarget("weixin://dl");
        assertEquals("weixin://dl", started().getDataString());
        js.turnCall("123");
        Intent i = started();
        assertEquals(Intent.ACTION_DIAL + " tel:123", i.getAction() + " " + i.getData());
        js.turnQQ("800000");
        assertTrue(started().getDataString().startsWith("mqqwpa://im/chat?chat_type=crm&uin=800000&"));
        // only com.c is installed: the link opens once, there
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PackageInfo c = new PackageInfo();
        c.packageName = "com.c";
        c.activities = new ActivityInfo[]{new ActivityInfo()};
        c.activities[0].name = "com.c.Act";
        c.activities[0].packageName = "com.c";
        shadowOf(game.getPackageManager()).installPackage(c);
        js.turnToDownLoad("com.b/.Main|com.c/.Act", "http://d");
        i = started();
        assertEquals("http://d " + new ComponentName("com.c", "com.c.Act"), i.getDataString() + " " + i.getComponent());
        assertNull(started());
    }

    @Test
    public void savePictureAsksForThePermissionThenStores() {
        CommonJsInterface js = bridge(true);
        ShadowContentResolver cr = shadowOf(game.getContentResolver());
        // Without the permission, the first call requests it, with WRITE_EXTERNAL_STORAGE at index
        // 1 of the request, and inserts nothing.
        js.savePicture(PNG);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[1]);
        assertTrue(cr.getInsertStatements().isEmpty());
        // Once the permission is granted, the pending save goes ahead and toasts; a second call
        // with the permission already held stores at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        await(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("image/png", cr.getInsertStatements().get(0).getContentValues().getAsString("mime_type"));
        js.savePicture(PNG);
        assertEquals(2, cr.getInsertStatements().size());
    }

    @Test
    public void bridgeOpensItsScreensAndEndsTheSession() throws Exception {
        CommonJsInterface js = bridge(true);
        FragmentManager fm = game.getFragmentManager();
        // The bind tip hides the user center, and dismissing the tip shows the center again; the
        // certify tip below behaves the same way.
        fromPage(js::callPhoneBind);
        fm.executePendingTransactions();
        assertFalse(shown());
        ((DialogFragment) fm.findFragmentByTag("bind_phone_tip")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown());
        fromPage(js::callCertifyTip);
        fm.executePendingTransactions();
        assertFalse(shown());
        ((DialogFragment) fm.findFragmentByTag("certify_id_tip")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown());
        // bindPhone opens the tip inside CommonFragmentContainerActivity instead of over the game
        // activity.
        js.bindPhone();
        assertNotNull(((CommonFragmentContainerActivity) next(game)).getFragmentManager().findFragmentByTag("bind_phone_tip"));
        sdk.logined = true;
        js.logout();
        // A second logout on a session that is already logged out does not throw, and logined
        // stays false.
        js.logout();
        assertFalse(sdk.logined);
    }

    @Test
    public void switchAccountEndsTheSessionAndTheGameHearsTheNextLogin() throws Exception {
        CommonJsInterface js = bridge(true);
        server.addAccount("p2", "pw2");
        // Switching clears the session, the in-memory user and the current saved user, then opens
        // the entry screen, from which the account login goes through again.
        fromPage(js::switchAccount);
        assertFalse(sdk.logined);
        assertNull(UserManager.getInstance().getUserInfo());
        assertNull(UserDao.getInstance(game).findCur());
        Activity entry = next(game);
        entry.findViewById(UIManager.getID(entry, "zk_newui_account_login_btn")).performClick();
        Activity a = next(entry);
        ((EditText) a.findViewById(UIManager.getID(a, "zk_newui_account_edt"))).setText("p2");
        ((EditText) a.findViewById(UIManager.getID(a, "zk_newui_password_edt"))).setText("pw2");
        a.findViewById(UIManager.getID(a, "zk_newui_checkbox_ll")).performClick();
        a.findViewById(UIManager.getID(a, "zk_newui_login_btn")).performClick();
        // The callback from the first login receives the new account, so the game hears the
        // switched login without calling login again.
        await(() -> "p2".equals(gameLogin.value.getUnion_user_account()));
        assertTrue(sdk.logined);
    }

    @Test
    public void callWechatBindSendsTheRequestAndTheBroadcastRunsTheScript() throws Exception {
        installWechat();
        CommonJsInterface js = bridge(true);
        js.callWechatBind("bind('%s')");
        assertEquals("snsapi_userinfo", started().getStringExtra("_wxapi_sendauth_req_scope"));
        // The broadcast's wechat_code fills the template the page gave to callWechatBind.
        game.sendBroadcast(new Intent("ZK_callWechatBind").putExtra("wechat_code", "c1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:bind('c1')", shadowOf(web).getLastEvaluatedJavascript());
        // Dismissing the user center also unregisters the WechatRegister receiver.
        center.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof CommonJsInterface.WechatRegister));
    }

    @Test
    public void imagePickHandsBackAContentUri() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // as on a device: pictures inside the provider's root
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "a.png"));
        out.write(Base64.decode(PNG, 0));
        out.close();
        bridge(true);
        Activity list = pick();
        ViewGroup root = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf((ListView) root.getChildAt(0)).performItemClick(0);
        // The content URI names the file by its path relative to the external storage root, under
        // the provider's zk_images path.
        assertEquals("content://com.galratro.sdk.zk_lib_image_provider/zk_images/Pictures/a.png", picked.toString());
        // available() should equal the decoded byte count, showing the URI resolves to the same
        // file.
        assertEquals(Base64.decode(PNG, 0).length, game.getContentResolver().openInputStream((Uri) picked).available());
    }

    @Test
    public void bridgeBranches() {
        CommonJsInterface js = bridge(false);
        // Without a login, getUserInfo answers "{}"; with feedback info cleared, getKfInfo answers
        // "{}" and getSdkInfo leaves out qq_list.
        assertEquals("{}", js.getUserInfo("f(%s)"));
        SdkServiceInfoManager.getInstance().setFeedbackInfo(null);
        assertEquals("{}", js.getKfInfo());
        assertFalse(js.getSdkInfo().contains("qq_list"));
        assertEquals(getAllSign(Map.of("a", Map.of("x", "1"), "b", Map.of("y", "2"))), js.getSign("{\"a\":{\"x\":1},\"b\":{\"y\":\"2\"}}"));
        // Backing out of the picker answers null, which replaces the starting value of picked.
        pick().onBackPressed();
        assertNull(picked);
        // No logged-in user means the user center never requests center_info.
        assertTrue(server.requests("/user/center_info").isEmpty());
    }
}
