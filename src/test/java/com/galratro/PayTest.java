/*
 * Drives the SDK's payment screens under Robolectric against the local GameServer: PayActivity is
 * reached through a real login followed by UnionSDK.pay, while PayRedirectActivity and PaActivity
 * are started directly with an intent carrying an order and a URL. The helpers share one fixed
 * order, log a saved account in through the auto-login screen, and find each screen's WebView.
 * They also read the activity's private mPayInfo by reflection to see which pay type and voucher
 * the page chose. The tests cover bridge answers, back handling and the quit dialog, window sizing
 * by orientation, the loading dialog, and paying with no login.
 */
package com.galratro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.res.UIManager;
import com.galratro.newui.js.PayJsInterface;
import com.galratro.newui.pay.PayActivity;
import com.galratro.newui.pay.PayRedirectActivity;
import com.google.gson.Gson;
import com.zk.chameleon.channel.pa.PaActivity;
import com.zk.chameleon.channel.utils.DialogUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class PayTest extends SdkTestCase {

    /**
     * The values set here are the ones later assertions look for in server requests, bridge
     * answers and the quit dialog, for example total 600, product name "月卡" and trade number
     * "game-77".
     */
    private static PayInfo order() {
        PayInfo o = new PayInfo();
        o.setTotal_charge(600);
        o.setServer_id("s9");
        o.setRole_name("阿九");
        o.setRole_id("r9");
        o.setProduct_name("月卡");
        o.setProduct_id("p30");
        o.setProduct_desc("30天");
        o.setOut_trade_no("game-77");
        o.setAsync_callback_url("http://game.test/cb");
        return o;
    }

    /**
     * The account must exist both on the server and in UserDao, so that login shows the auto-login
     * screen, whose enter button completes it. pay() is only called after login.success. The
     * method then waits for the game to start a screen and builds that intent's activity with
     * setup(), which takes it to resumed.
     */
    private ActivityController<PayActivity> pay() {
        server.addAccount("payer", "pw1");
        UserInfo u = new UserInfo();
        u.setUserAccount("payer");
        u.setPassword("pw1");
        UserDao.getInstance(game).save(u);
        Result<UnionUserInfo> login = new Result<>();
        UnionSDK.getInstance().login(game, login);
        // Resource ids are looked up by name through UIManager, as the SDK does, so the same names
        // work in every helper.
        Activity auto = next(game);
        auto.findViewById(UIManager.getID(auto, "zk_newui_enter_game_btn")).performClick();
        await(() -> login.success);
        UnionSDK.getInstance().pay(game, order(), new Result<>());
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still receives it.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static WebView web(Activity a) {
        // Every screen checked here places its WebView as the first child of the
        // zk_new_main_user_voucher_ll container, so the cast fails if that layout changes.
        return (WebView) ((ViewGroup) a.findViewById(UIManager.getID(a, "zk_new_main_user_voucher_ll"))).getChildAt(0);
    }

    private static void assertPay(Activity a, String typeAndVoucher) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, so each
        // activity passed in must declare mPayInfo directly.
        Field f = a.getClass().getDeclaredField("mPayInfo");
        f.setAccessible(true);
        JSONObject o = new JSONObject(new Gson().toJson(f.get(a)));
        // Gson leaves null fields out and optString returns "" for a missing key, so a null
        // voucher reads as "paypal/".
        assertEquals(typeAndVoucher, o.optString("pay_type") + "/" + o.optString("voucher_id"));
    }

    private ActivityController<PaActivity> pa() {
        // This screen is started with no login, carrying the fixed order and a pay URL on the test
        // server with order_no=pa1.
        return Robolectric.buildActivity(PaActivity.class, new Intent(game, PaActivity.class)
                .putExtra(PaActivity.PAY_INFO, order()).putExtra(PaActivity.PAY_URL, server.url() + "/page/pay?order_no=pa1")).setup();
    }

    @Test
    public void payOpensTheServersPageSendsTheOrderAndTheBridgeAnswers() throws Exception {
        PayActivity page = pay().get();
        WebView web = web(page);
        // The loaded order number starts with "zk", so it comes from the server rather than from
        // the game's out_trade_no.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/page/pay?order_no=zk"));
        // The upload is sent from another thread, so the test waits for it rather than checking at
        // once.
        await(() -> server.requests("/pay/upload").size() == 1);
        PayJsInterface js = (PayJsInterface) shadowOf(web).getJavascriptInterface(PayJsInterface.INTERFACE_NAME);
        JSONObject user = new JSONObject(js.getUserInfo());
        assertEquals("payer", user.getString("union_user_account"));
        // The expected parameters are every order field under its Gson name, plus the access token
        // the bridge reports. JSONObject.getString turns 600 into "600", which is what the
        // server's string map holds.
        JSONObject game = new JSONObject(new Gson().toJson(order())).put("access_token", user.getString("access_token"));
        for (Map<String, String> p : Arrays.asList(server.requests("/pay/config").get(0), server.requests("/pay/upload").get(0))) {
            for (Iterator<String> k = game.keys(); k.hasNext(); ) {
                String key = k.next();
                // The key is passed as the assertion message, so a failure names the field that
                // differed.
                assertEquals(key, game.getString(key), p.get(key));
            }
        }
        assertEquals("game-77", new JSONObject(js.getPaymentInfo()).getString("out_trade_no"));
        assertEquals(page.getPackageName(), new JSONObject(js.getDeviceInfo()).getString("package_name"));
        // Pay type 20 selects wechat, matching the payFromH5 mapping tested below.
        js.invokePayTypeFromH5(20, "", "v1");
        assertPay(page, "wechat/v1");
        js.backToGame();
        assertTrue(page.isFinishing());
    }

    @Test
    public void payRedirectShowsItsPageAndBackWalksHistoryThenCloses() {
        String url = server.url() + "/page/pay?order_no=r1";
        PayRedirectActivity a = Robolectric.buildActivity(PayRedirectActivity.class,
                new Intent(game, PayRedirectActivity.class).putExtra("h5_pay_url", url)).setup().get();
        WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Two history entries let the first back press step the WebView back to the pay URL while
        // the activity stays open; the second press has nothing left to go back to, so it finishes
        // the activity.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(server.url() + "/page/kf");
        a.onBackPressed();
        assertEquals(url, web.getOriginalUrl());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void paActivitySizesLoadsUntilFinishedAndHandsOtherLinksOut() {
        PaActivity a = pa().get();
        String url = a.getIntent().getStringExtra(PaActivity.PAY_URL);
        // Without an orientation qualifier, the window is expected to be full width, 70% of the
        // height (truncated by the int cast), and placed at the bottom.
        assertSize(a, 1, 0.7, Gravity.BOTTOM);
        // The loading dialog is taken here as the newest dialog right after setup, before anything
        // else opens one.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebView web = web(a);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page-finished callback is what hides the loading dialog.
        client.onPageFinished(web, url);
        assertFalse(loading.isShowing());
        // The pay URL loads inside the WebView, while the alipays link is handed out as an
        // ACTION_VIEW intent carrying the same data string.
        assertFalse(client.shouldOverrideUrlLoading(web, url));
        String link = "alipays://platformapi/startapp?x=1";
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(link, out.getDataString());
    }

    @Test
    public void aNewPaymentReplacesTheLoadingPageAndAnUnhandledAppLinkStaysInThePage() {
        ActivityController<PaActivity> c = pa();
        Dialog loading = ShadowDialog.getLatestDialog();
        // With activity checking on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException, so any such start during newIntent would fail this test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String url = server.url() + "/page/pay?startapp=1";
        // The new intent dismisses the old loading dialog, shows a fresh one, and loads the new
        // URL in the same screen.
        c.newIntent(new Intent(game, PaActivity.class).putExtra(PaActivity.PAY_INFO, order()).putExtra(PaActivity.PAY_URL, url));
        assertFalse(loading.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(url, shadowOf(web(c.get())).getLastLoadedUrl());
    }

    private static void assertSize(Activity a, double w, double h, int gravity) {
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        // For example, widthPixels 480 at 0.75 gives 360; the int cast truncates any fraction.
        assertEquals((int) (dm.widthPixels * w), lp.width);
        assertEquals((int) (dm.heightPixels * h), lp.height);
        assertEquals(gravity, lp.gravity);
    }

    @Test
    public void loadingDialogWithAndWithoutMessage() {
        // With a message, the text takes the zk_res2_bg_main_color colour and the window alpha is
        // 0.8; without one, the text view is GONE and alpha stays at 1.
        Dialog d = DialogUtil.createDialog(game, true, "请稍候");
        TextView text = d.findViewById(UIManager.getID(game, "tv_loading"));
        assertEquals("请稍候", text.getText().toString());
        assertEquals(game.getColor(UIManager.getColor(game, "zk_res2_bg_main_color")), text.getCurrentTextColor());
        assertEquals(0.8f, d.getWindow().getAttributes().alpha, 0);
        assertFalse(shadowOf(d).isCancelable());
        d = DialogUtil.createDialog(game, false, null);
        assertEquals(View.GONE, d.findViewById(UIManager.getID(game, "tv_loading")).getVisibility());
        assertEquals(1f, d.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void payFromH5CodesLandscapeAndALaterResumeClosesThePages() throws Exception {
        ActivityController<PayActivity> c = pay();
        PayActivity page = c.get();
        await(() -> server.requests("/pay/upload").size() == 1);
        // Type 10 gives alipay and 30 gives paypal; an unknown type such as 99 also falls to
        // paypal.
        page.payFromH5(10, "", "a");
        assertPay(page, "alipay/a");
        page.payFromH5(30, "{}", "b");
        assertPay(page, "paypal/b");
        page.payFromH5(99, "", null);
        assertPay(page, "paypal/");
        PaActivity pa = pa().get();
        // PaActivity maps type 20 to wechat, the same as PayActivity.
        pa.payFromH5(20, "", "c");
        assertPay(pa, "wechat/c");
        // Pausing and resuming the pay screen after a pay choice finishes it and sends a second
        // /pay/upload, without finishing the PaActivity.
        c.pause().resume();
        assertTrue(page.isFinishing());
        await(() -> server.requests("/pay/upload").size() == 2);
        assertFalse(pa.isFinishing());
        // In landscape, a newly created PaActivity is sized to 75% by 86% and centred, and after a
        // pause and resume it is finishing.
        RuntimeEnvironment.setQualifiers("+land");
        pa = pa().pause().resume().get();
        assertSize(pa, 0.75, 0.86, Gravity.CENTER);
        assertTrue(pa.isFinishing());
    }

    // the quit dialog shows the order's product name and amount, and the button is tapped
    private static void quit(String button) {
        // Idling runs the dialog show that was posted from a back press or from the bridge's
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("月卡", ((TextView) d.findViewById(UIManager.getID(d.getContext(), "zk_new_tv_pay_product_name"))).getText().toString());
        assertEquals("600", ((TextView) d.findViewById(UIManager.getID(d.getContext(), "zk_new_tv_pay_product_ammount"))).getText().toString());
        // The clicked button must dismiss the dialog, whichever of the two buttons it is.
        d.findViewById(UIManager.getID(d.getContext(), button)).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void backOnTheFirstPageAndThePagesQuitCallAskBeforeLeaving() throws Exception {
        PayActivity page = pay().get();
        // On the first page, back opens the quit dialog instead of leaving, and "continue" keeps
        // the page open.
        page.onBackPressed();
        quit("zk_new_pay_continue_btn");
        assertFalse(page.isFinishing());
        PayJsInterface js = (PayJsInterface) shadowOf(web(page)).getJavascriptInterface(PayJsInterface.INTERFACE_NAME);
        // The bridge's quit call is made off the main thread, as a page would make it, and
        // "cancel" then finishes the screen.
        fromPage(js::showPayQuitDialog);
        quit("zk_new_pay_cancel_btn");
        assertTrue(page.isFinishing());
        PaActivity pa = pa().get();
        pa.onBackPressed();
        quit("zk_new_pay_cancel_btn");
        assertTrue(pa.isFinishing());
    }

    @Test
    public void payWithoutLoginShowsTheServersMessage() {
        Result<Object> r = new Result<>();
        // With no login, the server's message goes both to the callback's onFailure and to a
        // toast, and no screen is started.
        UnionSDK.getInstance().pay(game, order(), r);
        await(r::done);
        assertEquals("登录已失效", r.failure);
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
