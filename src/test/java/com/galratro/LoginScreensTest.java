/*
 * Robolectric tests that walk the login screens as a player would: account login and its checks,
 * the debug input, auto-login and its countdown, the account picker, customer service, exit,
 * agreement links, and no-visitor routing that drops failing saved accounts. Short helpers find
 * views by resource name, read toasts and the page a WebView loaded, and take the next started
 * activity. save() writes accounts to the local store a few milliseconds apart so their
 * newest-first order follows call order. Results reach each test through Result objects filled by
 * the SDK callbacks.
 */
package com.galratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.AccountLoginActivity;
import com.galratro.newui.AutoLoginActivity;
import com.galratro.newui.AutoLoginSelectAccountActivity;
import com.galratro.newui.CustomerServerActivity;
import com.galratro.newui.ExitActivity;
import com.galratro.newui.LoginActivity;
import com.galratro.newui.LoginNoVisitorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class LoginScreensTest extends SdkTestCase {

    /**
     * Looks up the id by resource name at run time and casts to whatever view type the caller
     * expects.
     */
    private static <T extends View> T v(Activity a, String id) {
        return a.findViewById(UIManager.getID(a, id));
    }

    private static void click(Activity a, String id) {
        v(a, id).performClick();
    }

    private static String text(Activity a, String id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String url(Activity web) {
        // The web screen's page is the first child of this container.
        return shadowOf((WebView) ((ViewGroup) v(web, "zk_newui_webview_ll")).getChildAt(0)).getLastLoadedUrl();
    }

    private static <T extends Activity> T started(Activity a) {
        // Waits for a start that follows an asynchronous step, such as a failed login, before
        // taking that activity.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    private UserDao dao() {
        return UserDao.getInstance(game);
    }

    private void save(String account, String password) throws Exception {
        // The pause keeps save times distinct, so the newest-first order follows the order of
        // calls.
        Thread.sleep(2);
        UserInfo u = new UserInfo();
        u.setUserAccount(account);
        u.setPassword(password);
        dao().save(u);
    }

    /**
     * Opens the login screen through the SDK, presses account login and returns the form that
     * click started.
     */
    private AccountLoginActivity accountLogin(Result<UnionUserInfo> result) {
        UnionSDK.getInstance().login(game, result);
        LoginActivity login = next(game);
        click(login, "zk_newui_account_login_btn");
        return next(login);
    }

    @Test
    public void accountLoginGivesTheGameTheUserAndShowsEachMistake() {
        server.addAccount("player1", "secret1");
        server.addAccount("player2", "secret2");
        Result<UnionUserInfo> r = new Result<>();
        AccountLoginActivity a = accountLogin(r);
        EditText password = v(a, "zk_newui_password_edt");
        ((EditText) v(a, "zk_newui_account_edt")).setText("play er2");
        // The account is typed with a space and the password is still empty, but the agreement
        // check comes first, so its toast is the one shown.
        click(a, "zk_newui_login_btn");
        assertEquals("请先阅读并同意隐私协议", toast());
        // Ticks the agreement; the next attempt then fails on the empty password.
        click(a, "zk_newui_checkbox_ll");
        click(a, "zk_newui_login_btn");
        assertEquals("请输入密码", toast());
        // secret1 is player1's password, so this attempt fails and the same message goes to both
        // the toast and the game's failure callback.
        password.setText("secret1");
        click(a, "zk_newui_login_btn");
        await(() -> r.failure != null);
        assertEquals("密码错误", toast());
        assertEquals("密码错误", r.failure);
        // The eye toggle shows the password as plain text.
        click(a, "zk_newui_iv_eye");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        password.setText("secret2");
        click(a, "zk_newui_login_btn");
        // The account typed with a space still logs in as player2.
        await(() -> r.success);
        assertEquals("player2", r.value.getUnion_user_account());
        // A successful login stores the account as current and closes the form.
        assertEquals("player2", dao().findCur().getUserAccount());
        assertTrue(a.isFinishing());
    }

    @Test
    public void debugInputTwiceShowsTheDebugInfo() {
        AccountLoginActivity a = accountLogin(new Result<>());
        ((EditText) v(a, "zk_newui_account_edt")).setText("######000000");
        ((EditText) v(a, "zk_newui_password_edt")).setText("######000000");
        click(a, "zk_newui_login_btn");
        // The debug input shows an alert holding the SDK setup, including the AppId.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("AppId = 10001"));
    }

    @Test
    public void autoLoginShowsTheNewestMaskedPhoneAndLogsInWhenTheCountdownEnds() throws Exception {
        server.addAccount("player1", "secret1");
        save("player1", "secret1");
        // Waits so that the phone login below is saved after player1 and becomes the newest
        // account.
        Thread.sleep(2);
        Result<LoginResponse> phone = new Result<>();
        // A one-key phone login through the server saves a phone account, which auto-login then
        // shows masked.
        new AccountManager().startOuth(game, "qphone", Collections.singletonMap("access_token", "onekey:13812341234"), phone);
        await(phone::done);
        Result<UnionUserInfo> r = new Result<>();
        UnionSDK.getInstance().login(game, r);
        AutoLoginActivity auto = next(game);
        assertEquals("138****1234", text(auto, "zk_newui_txt_account"));
        // Advances the simulated clock four seconds so the countdown runs out and logs in without
        // a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> r.success);
        assertEquals("13812341234", r.value.getUnion_user_account());
        assertTrue(auto.isFinishing());
    }

    @Test
    public void screensWithNothingSavedOrNoContactsStayUp() {
        // Started directly with nothing saved, the enter button sends no login request.
        AutoLoginActivity auto = Robolectric.setupActivity(AutoLoginActivity.class);
        click(auto, "zk_newui_enter_game_btn");
        assertTrue(server.requests("/user/login").isEmpty());
        // The picker with nothing saved stays up and asks for an account once the agreement is
        // ticked.
        AutoLoginSelectAccountActivity p = Robolectric.setupActivity(AutoLoginSelectAccountActivity.class);
        click(p, "zk_newui_checkbox_ll");
        click(p, "zk_newui_enter_game_btn");
        assertEquals("请输入账号", toast());
        // With no feedback info, online service opens a page that closes at once with an
        // empty-address toast.
        SdkServiceInfoManager.getInstance().setFeedbackInfo(null);
        CustomerServerActivity c = Robolectric.setupActivity(CustomerServerActivity.class);
        click(c, "zk_newui_online_customer_server");
        assertTrue(next(c).isFinishing());
        assertEquals("页面地址为空", toast());
    }

    @Test
    public void pickerListsNewestFirstAndLogsInThePickedAccountOnceAgreed() throws Exception {
        server.addAccount("player1", "secret1");
        server.addAccount("player2", "secret2");
        save("player1", "secret1");
        save("player2", "secret2");
        // Moves player1's saved time far back; the picker still lists it after player2 and can log
        // in with it.
        dao().getWritableDatabase().execSQL("UPDATE user SET time = time - 2600000000 WHERE name = 'player1'");
        Result<UnionUserInfo> r = new Result<>();
        UnionSDK.getInstance().login(game, r);
        AutoLoginActivity auto = next(game);
        click(auto, "zk_newui_switch_account_ll");
        AutoLoginSelectAccountActivity p = next(auto);
        assertEquals("player2", text(p, "zk_newui_txt_account"));
        click(p, "zk_newui_enter_game_btn");
        // Entering without ticking the agreement is refused.
        assertEquals("请先同意隐私权限", toast());
        click(p, "zk_newui_account_rl");
        ListPopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertEquals("player2", ((UserInfo) list.getListView().getAdapter().getItem(0)).getUserAccount());
        // Picking the second row, player1, puts it in the account field.
        list.performItemClick(1);
        assertEquals("player1", text(p, "zk_newui_txt_account"));
        click(p, "zk_newui_checkbox_ll");
        click(p, "zk_newui_enter_game_btn");
        await(() -> r.success);
        assertEquals("player1", r.value.getUnion_user_account());
        // Other login leads back to the plain login screen.
        click(p, "zk_newui_other_login_txt");
        assertEquals(LoginActivity.class, next(p).getClass());
    }

    @Test
    public void customerServiceShowsAndCopiesTheServersContactsAndBackReopensLogin() {
        UnionSDK.getInstance().login(game, new Result<>());
        LoginActivity login = next(game);
        click(login, "zk_newui_customer_service_btn");
        CustomerServerActivity c = next(login);
        // The phone and QQ contacts shown are the ones the test server provides.
        assertEquals("400-000-0000", text(c, "zk_newui_tel_phone_txt"));
        assertEquals("800000", text(c, "zk_newui_qq_txt"));
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copy button puts its own contact on the clipboard.
        click(c, "zk_newui_tel_customer_server");
        assertEquals("400-000-0000", clip.getPrimaryClip().getItemAt(0).getText().toString());
        click(c, "zk_newui_qq_customer_server");
        assertEquals("800000", clip.getPrimaryClip().getItemAt(0).getText().toString());
        click(c, "zk_newui_online_customer_server");
        assertEquals(server.url() + "/page/kf", url(next(c)));
        // Back from customer service reopens the login screen rather than only closing.
        click(c, "zk_newui_total_bar_back");
        assertEquals(LoginActivity.class, next(c).getClass());
    }

    @Test
    public void exitTellsTheGameCancelOrConfirm() {
        Result<Object> r = new Result<>();
        UnionSDK.getInstance().exit(game, r);
        click(next(game), "zk_newui_exit_cancel_btn");
        // Cancel reaches the game as a failure with the value cancel; the same Result is reused
        // for the confirm case.
        assertEquals("cancel", r.failure);
        UnionSDK.getInstance().exit(game, r);
        ExitActivity exit = next(game);
        click(exit, "zk_newui_exit_confirm_btn");
        assertTrue(r.success);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void agreementLinksAndInvokeCommonWebviewOpenTheirPages() {
        AccountLoginActivity a = accountLogin(new Result<>());
        TextView tip = v(a, "zk_newui_protocol_tip");
        ClickableSpan[] links = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class);
        links[0].onClick(tip);
        assertEquals(server.url() + "/page/user_protocol", url(next(a)));
        links[1].onClick(tip);
        assertEquals(server.url() + "/page/privacy", url(next(a)));
        // invokeCommonWebview picks the page by its title, here the same user-agreement page as
        // the first link.
        new InvokeUi().invokeCommonWebview(game, "用户协议");
        assertEquals(server.url() + "/page/user_protocol", url(next(game)));
    }

    @Test
    public void noVisitorRoutingAndFailedLoginsDropTheAccount() throws Exception {
        // The disable flag is read during init, so init runs again before login.
        server.setDisableFunc("1");
        Result<Object> init = new Result<>();
        UnionSDK.getInstance().init(game, init);
        await(init::done);
        // ghost has no server account, so auto-login with it fails.
        save("ghost", "x");
        UnionSDK.getInstance().login(game, new Result<>());
        AutoLoginActivity auto = next(game);
        click(auto, "zk_newui_enter_game_btn");
        LoginActivity login = started(auto);
        // With visitors disabled the failure lands on the no-visitor login screen, and the failing
        // account is removed from the store.
        assertEquals(LoginNoVisitorActivity.class, login.getClass());
        assertEquals("账号不存在", toast());
        assertNull(dao().findCur());
        assertTrue(dao().findAllByTimeOrder().isEmpty());
        click(login, "zk_newui_account_login_btn");
        AccountLoginActivity a = next(login);
        click(a, "zk_newui_total_bar_back");
        // Back from account login returns to the no-visitor screen as well.
        assertEquals(LoginNoVisitorActivity.class, next(a).getClass());

        server.addAccount("player1", "secret1");
        save("player1", "secret1");
        // The phone account with a bad token is saved last, so the picker shows it first, masked.
        save("手机登录:13812341234", "bad_token");
        // Marking the SDK as logged in makes the next login call open the picker.
        UnionSDK.getInstance().logined = true;
        UnionSDK.getInstance().login(game, new Result<>());
        AutoLoginSelectAccountActivity p = next(game);
        assertEquals("138****1234", text(p, "zk_newui_txt_account"));
        click(p, "zk_newui_checkbox_ll");
        click(p, "zk_newui_enter_game_btn");
        // That login fails, the phone account is dropped and the plain login screen opens, leaving
        // player1 as the only saved account.
        assertEquals(LoginActivity.class, started(p).getClass());
        List<UserInfo> left = dao().findAllByTimeOrder();
        assertEquals(1, left.size());
        assertEquals("player1", left.get(0).getUserAccount());
    }
}
