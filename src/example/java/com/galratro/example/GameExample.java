/*
 * Drives the SDK's public entry points (init, login, pay, exit) in order inside a Robolectric
 * test, after starting a GameServer on port 8765. One anonymous UnionCallBack appends every result
 * to a shared StringBuilder. waitForAnswer runs the main looper until that buffer has text, then
 * empties it, so each step must answer before the next begins. Under Robolectric a started screen
 * is only recorded as an Intent on the activity that started it. open takes that Intent and builds
 * the activity by hand, so each open must follow the call that started a screen.
 */
package com.galratro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's side of the SDK, run under Robolectric against the server stand-in on 127.0.0.1:8765 (the ZK_server_url
 * setting): init, login, pay and exit, printing each screen that opens.
 * Run: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Collects callback output between waitForAnswer calls; an empty buffer means no answer has
     * arrived yet, and two answers arriving before a drain are joined together.
     */
    private final StringBuilder heard = new StringBuilder();

    /**
     * Raw type so the same instance can be passed to init, which answers with a JSONObject, to
     * login, which answers with a UnionUserInfo, and to pay and exit.
     */
    @SuppressWarnings("rawtypes")
    private final UnionCallBack callBack = new UnionCallBack() {
        public void onSuccess(Object o) {
            // A login result prints its account name rather than the object, so the output shows
            // which user signed in.
            heard.append("success ").append(o instanceof UnionUserInfo ? ((UnionUserInfo) o).getUnion_user_account() : o);
        }

        public void onFailure(String msg) {
            heard.append("failure ").append(msg);
        }
    };

    @SuppressWarnings("unchecked")
    @Test
    public void play() throws Exception {
        GameServer server = GameServer.start(8765);
        // A plain Activity acts as the game's host screen; every SDK screen below is started from
        // it or from a screen opened from it.
        Activity game = Robolectric.setupActivity(Activity.class);

        UnionSDK.getInstance().init(game, callBack);
        System.out.println("init: " + waitForAnswer());

        UnionSDK.getInstance().login(game, callBack);
        // login records its screen's Intent on game, and open turns that Intent into a live
        // activity.
        Activity login = open(game);
        System.out.println("login opened: " + login.getClass().getName());
        // This click starts the next screen from login, not from game, so the following open must
        // read login's intents.
        login.findViewById(UIManager.getID(login, "zk_newui_account_login_btn")).performClick();
        Activity account = open(login);
        System.out.println("the player taps account login: " + account.getClass().getName());
        ((EditText) account.findViewById(UIManager.getID(account, "zk_newui_account_edt"))).setText("player1");
        ((EditText) account.findViewById(UIManager.getID(account, "zk_newui_password_edt"))).setText("secret1");
        ((CheckBox) account.findViewById(UIManager.getID(account, "zk_newui_protocol_checkbox"))).setChecked(true);
        account.findViewById(UIManager.getID(account, "zk_newui_login_btn")).performClick();
        // The answer comes through sLoginInnerCallback, which wraps callBack, so heard holds
        // "success " followed by the account name the server returned.
        System.out.println("login: " + waitForAnswer());

        PayInfo order = new PayInfo();
        order.setOrder_no("order-1");
        order.setProduct_id("gem_60");
        order.setProduct_name("60 gems");
        order.setTotal_charge(600);
        UnionSDK.getInstance().pay(game, order, callBack);
        // The pay screen is not necessarily started synchronously, so the loop idles until an
        // Intent is recorded; peekNextStartedActivity leaves it in place for open below.
        while (shadowOf(game).peekNextStartedActivity() == null) {
            idle();
        }
        Intent pay = shadowOf(game).peekNextStartedActivity();
        // open consumes the same Intent that was just peeked, so the pay_url extra shown belongs
        // to the screen printed.
        System.out.println("pay opened: " + open(game).getClass().getName() + " on " + pay.getStringExtra("pay_url"));

        UnionSDK.getInstance().exit(game, callBack);
        Activity exit = open(game);
        System.out.println("exit opened: " + exit.getClass().getName());
        // Confirming on the exit screen is what produces the answer that waitForAnswer picks up
        // next.
        exit.findViewById(UIManager.getID(exit, "zk_newui_exit_confirm_btn")).performClick();
        System.out.println("exit: " + waitForAnswer());
        // Stopping the server last keeps it running for every request the steps above make.
        server.stop();
    }

    /**
     * Loops until a callback has written something, then returns the text and clears it; there is
     * no timeout, so a step that never answers hangs the test.
     */
    private String waitForAnswer() throws InterruptedException {
        while (heard.length() == 0) {
            idle();
        }
        String answer = heard.toString();
        heard.setLength(0);
        return answer;
    }

    /**
     * Runs the tasks queued on the main looper, then sleeps 10 ms so work off the main thread has
     * time to post its result back.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * getNextStartedActivity removes the Intent from the record, so a second open for one start
     * finds none and fails with a NullPointerException. The class named in the Intent is loaded by
     * reflection, and setup takes it through create, start and resume.
     */
    private static Activity open(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }
}
