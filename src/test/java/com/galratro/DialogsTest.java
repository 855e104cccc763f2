/*
 * Robolectric tests of the SDK's dialogs and web pages shown over a landscape game screen: the H5
 * tip, chained notices, the update prompt, phone binding, real-name certification and the H5 game
 * activity. The helpers find fragments by tag, views by resource name and the WebView inside a
 * dialog, while login() puts a logged-in user in place as the login screen would. Flows that reach
 * the test server are waited on with await, and each test checks both what is shown and the
 * requests the server recorded.
 */
package com.galratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.js.CommonJsInterface;
import com.galratro.ts.H5TsServerGameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

// a game's landscape screen, wide enough for the forms
@Config(qualifiers = "land")
public class DialogsTest extends SdkTestCase {

    /**
     * Runs pending fragment transactions first, since a show or dismiss is committed later and the
     * tag lookup would otherwise miss it.
     */
    private Fragment frag(String tag) {
        game.getFragmentManager().executePendingTransactions();
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    private View view(View root, String id) {
        return root.findViewById(UIManager.getID(game, id));
    }

    // the form is drawn at least as wide as the 300 dp that its layout asks for
    private static void assertWhole(View form) {
        // Idles the main looper so layout has run and getWidth returns the drawn width instead of
        // zero.
        shadowOf(Looper.getMainLooper()).idle();
        // The limit is 300 dp in pixels: at density 2.0 the form must be at least 600 px wide; the
        // actual width is the failure message.
        assertTrue(form.getWidth() + "px", form.getWidth() >= 300 * form.getResources().getDisplayMetrics().density);
    }

    private static WebView web(Dialog d) {
        // The page is the first child of the container with this id, in both the tip and the
        // notice dialogs.
        return (WebView) ((ViewGroup) d.findViewById(UIManager.getID(d.getContext(), "zk_new_main_user_voucher_ll"))).getChildAt(0);
    }

    /**
     * Waits on wall-clock time through await rather than on the simulated clock.
     */
    private static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    // logs in as the login screen does: the server login, then the SDK's login callback
    private UnionUserInfo login() {
        // The account must exist on the test server before AccountManager logs in with it.
        server.addAccount("p1", "pw");
        Result<UnionUserInfo> user = new Result<>();
        // Starts the SDK login first so its result is still pending when the inner callback fires
        // below.
        UnionSDK.getInstance().login(game, user);
        UserInfo u = new UserInfo();
        u.setUserAccount("p1");
        u.setPassword("pw");
        Result<LoginResponse> r = new Result<>();
        new AccountManager().login(game, u, 0, r);
        await(r::done);
        // Firing this callback with the server's response completes the pending SDK login and
        // fills user.value.
        UnionSDK.sLoginInnerCallback.onSuccess(r.value);
        return user.value;
    }

    private Result<Object> update(int type) throws Exception {
        // updateShow is a static flag; without resetting it, a dialog shown earlier would keep the
        // next check from showing one, as the second update() in
        // updateShowsTheDialogOnceAndLaterGoesOn shows.
        Field f = InvokeUi.class.getDeclaredField("updateShow");
        f.setAccessible(true);
        f.set(null, false);
        // The server answers the next update check with this type, tip text and download page.
        server.setUpdate(type, "新版本", server.url() + "/page/update");
        return update();
    }

    private Result<Object> update() {
        Result<Object> r = new Result<>();
        new InvokeUi().updateApp(game, r);
        // Stops waiting when either the callback has finished or the dialog has appeared, because
        // a shown dialog leaves the callback pending.
        await(() -> r.done() || frag("CheckUpdateDialog") != null);
        return r;
    }

    @Test
    public void h5TipShowsThePageWithTheBridge() {
        String url = server.url() + "/page/notice";
        InvokeUi.invokeCommonH5Tip(game, url, "公告");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("公告", ((TextView) view(d.getWindow().getDecorView(), "zk_new_main_iv_common_h5_tip_title")).getText().toString());
        // The page itself was loaded, and the JavaScript bridge is attached under its interface
        // name.
        assertEquals(url, shadowOf(web(d)).getLastLoadedUrl());
        assertTrue(shadowOf(web(d)).getJavascriptInterface(CommonJsInterface.INTERFACE_NAME) instanceof CommonJsInterface);
    }

    @Test
    public void noticesShowInTurnAndEachIsReported() throws Exception {
        String page = server.url() + "/page/notice";
        // The follow-up notice sits in next; only the first is shown now, and the second appears
        // after the first is closed.
        InvokeUi.notificationLogic(game, "tok", new JSONObject("{id:1,type:2,url:'" + page + "',next:[{id:2,type:3,url:'" + page + "?n=2'}]}"));
        // The first notice's display is reported once before the test goes on.
        await(() -> ShadowDialog.getLatestDialog() != null && server.requests("/user/report_event").size() == 1);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(page, shadowOf(web(first)).getLastLoadedUrl());
        view(first.getWindow().getDecorView(), "zk_new_main_iv_common_h5_tip_close").performClick();
        await(() -> server.requests("/user/report_event").size() == 2);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertEquals(page + "?n=2", shadowOf(web(second)).getLastLoadedUrl());
        List<Map<String, String>> reports = server.requests("/user/report_event");
        // Each report names its own notice: notice 1 of type 2, then notice 2 of type 3, both with
        // the token and event type 1.
        for (int i = 0; i < 2; i++) {
            assertEquals(String.valueOf(i + 1), reports.get(i).get("notice_id"));
            assertEquals(String.valueOf(i + 2), reports.get(i).get("notice_type"));
            assertEquals("tok", reports.get(i).get("access_token"));
            assertEquals("1", reports.get(i).get("event_type"));
        }
        view(second.getWindow().getDecorView(), "zk_new_main_iv_common_h5_tip_close").performClick();
        // Closing the last notice opens nothing new and sends no further report.
        pause(300);
        assertSame(second, ShadowDialog.getLatestDialog());
        assertFalse(second.isShowing());
        assertEquals(2, server.requests("/user/report_event").size());
    }

    @Test
    public void updateShowsTheDialogOnceAndLaterGoesOn() throws Exception {
        // Type 2 shows a dialog the player may postpone, so the callback stays pending while it is
        // up.
        Result<Object> r = update(2);
        assertFalse(r.done());
        DialogFragment d = (DialogFragment) frag("CheckUpdateDialog");
        assertTrue(d.isCancelable());
        assertWhole(d.getView());
        assertEquals("新版本", ((TextView) view(d.getView(), "zk_newui_update_tips_txt")).getText().toString());
        view(d.getView(), "zk_newui_update_now_btn").performClick();
        // The update button opens the download page as an activity while the dialog stays, so
        // later can still be pressed.
        assertEquals(server.url() + "/page/update", shadowOf(game).getNextStartedActivity().getDataString());
        View later = view(d.getView(), "zk_newui_update_later_btn");
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        // Later completes the callback with the value later and removes the dialog.
        assertEquals("later", r.value);
        assertNull(frag("CheckUpdateDialog"));
        // The flag set by the first showing still holds, so a second check succeeds at once
        // without any dialog.
        assertTrue(update().success);
        assertNull(frag("CheckUpdateDialog"));
    }

    @Test
    public void bindPhoneBindsAValidNumberThenMovesOnToCertification() {
        UnionUserInfo user = login();
        new InvokeUi().invokeBindPhoneUI(game, user.getAccess_token(), user.getUnion_user_id());
        View tip = frag("bind_phone_tip").getView();
        assertWhole(tip);
        EditText phone = (EditText) view(tip, "zk_newui_bind_phone_edt");
        // An invalid number ends in the format-error toast, not in a binding.
        phone.setText("123");
        view(tip, "zk_newui_bind_phone_btn").performClick();
        await(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        phone.setText("13812345678");
        view(tip, "zk_newui_bind_phone_btn").performClick();
        await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The valid number's request is the second one recorded at this path.
        Map<String, String> bind = server.requests("/user/bind_phone").get(1);
        assertEquals("13812345678", bind.get("phone"));
        assertEquals(user.getUnion_user_id(), bind.get("uid"));
        assertEquals(user.getAccess_token(), bind.get("access_token"));
        // Success removes the bind tip and then opens the certification tip.
        assertNull(frag("bind_phone_tip"));
        await(() -> frag("certify_id_tip") != null);
    }

    @Test
    public void certifySendsNameAndIdAndRunsTheDismissCallback() {
        UnionUserInfo user = login();
        Result<Object> dismissed = new Result<>();
        new InvokeUi().invokeCertifyUI(game, user.getAccess_token(), user.getUnion_user_id(), "", "", dismissed);
        View tip = frag("certify_id_tip").getView();
        assertWhole(tip);
        // Submitting an empty form is refused with a toast and sends nothing, which is why request
        // 0 below is the filled-in one.
        view(tip, "zk_newui_certify_submit_btn").performClick();
        assertEquals("请填写姓名和身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) view(tip, "zk_newui_certify_name_edt")).setText("张三");
        ((EditText) view(tip, "zk_newui_certify_id_edt")).setText("11010119900307001X");
        view(tip, "zk_newui_certify_submit_btn").performClick();
        // The callback passed to invokeCertifyUI runs once certification succeeds and the tip is
        // dismissed.
        await(() -> dismissed.success);
        Map<String, String> sent = server.requests("/user/certify").get(0);
        assertEquals("张三", sent.get("real_name"));
        assertEquals("11010119900307001X", sent.get("id_number"));
        assertEquals(user.getAccess_token(), sent.get("access_token"));
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertNull(frag("certify_id_tip"));
    }

    @Test
    public void h5GamePageOpensEntryPointInTheScreenMode() {
        String url = server.url() + "/page/game";
        // Mode 1 opens the activity in landscape; mode 0 below opens it in portrait.
        InvokeUi.invokeTsActivity(game, 1, url);
        H5TsServerGameActivity a = next(game);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // The game's WebView is the first child of the content view.
        WebView w = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        InvokeUi.invokeTsActivity(game, 0, url);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next(game).getRequestedOrientation());
    }

    @Test
    public void updateIsForcedForType1AndSkippedWithoutOne() throws Exception {
        // Type 1 is the forced update: there is no later button and the dialog cannot be
        // cancelled.
        update(1);
        DialogFragment d = (DialogFragment) frag("CheckUpdateDialog");
        assertEquals(View.GONE, view(d.getView(), "zk_newui_update_later_btn").getVisibility());
        assertFalse(d.isCancelable());
        // Dismissed by hand so that the type-0 check below starts with no dialog.
        d.dismiss();
        Result<Object> none = update(0);
        // Type 0 shows nothing and hands the server's JSON straight back through the callback.
        assertEquals(0, ((JSONObject) none.value).getInt("type"));
        assertNull(frag("CheckUpdateDialog"));
    }

    @Test
    public void bindPromptNotDueGoesToCertificationAndOnlyBindDoesNot() {
        UnionUserInfo user = login();
        InvokeUi ui = new InvokeUi();
        // The bind-only prompt is shown and closed without binding.
        ui.invokeBindPhoneOnly(game, user.getAccess_token(), user.getUnion_user_id());
        view(frag("bind_phone_tip").getView(), "zk_newui_bind_phone_close_btn").performClick();
        pause(300); // the dismissal runs before the tip is removed, as on a device
        // After that close, this call skips the bind tip and goes straight to certification.
        ui.invokeBindPhoneUI(game, user.getAccess_token(), user.getUnion_user_id());
        assertNull(frag("bind_phone_tip"));
        await(() -> frag("certify_id_tip") != null);
        pause(300);
        // Only one center_info request is made across both calls.
        assertEquals(1, server.requests("/user/center_info").size());
    }
}
