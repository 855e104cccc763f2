/*
 * Tests one-tap phone login. insertSim grants both phone-state permissions and gives the shadow
 * TelephonyManager a ready SIM with a line number, which the SDK uses to log in without opening a
 * screen. With no SIM, or once the server bans the number, each attempt opens LoginActivity
 * exactly once.
 */
package com.galratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.invoke.InvokeUi;
import com.galratro.newui.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PhoneLoginTest extends SdkTestCase {

    private void insertSim(String number) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    @Test
    public void oneTapLoginHandsTheGameThePhoneUserAndSavesIt() {
        server.addAccount("13812341234", "pw");
        insertSim("13812341234");
        Result<UnionUserInfo> login = new Result<>();
        UnionSDK.getInstance().login(game, login);
        await(() -> login.done());
        assertEquals("13812341234", login.value.getUnion_user_account());
        // The saved account carries a "手机登录:" prefix, so the stored name differs from the union
        // account the game receives.
        assertEquals("手机登录:13812341234", UserDao.getInstance(game).findAllByTimeOrder().get(0).getUserAccount());
        // A successful one-tap login starts no screen at all.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void failuresOpenTheLoginScreenOnceAnAttempt() {
        InvokeUi noSim = new InvokeUi();
        // No SIM has been inserted yet; each direct call opens one LoginActivity, and the null
        // check below shows that no extra screen was queued.
        noSim.invokePhoneAuth(game);
        assertEquals(LoginActivity.class, next(game).getClass());
        noSim.invokePhoneAuth(game);
        assertEquals(LoginActivity.class, next(game).getClass());
        assertNull(shadowOf(game).getNextStartedActivity());

        insertSim("13912341234");
        Result<UnionUserInfo> login = new Result<>();
        UnionSDK.getInstance().login(game, login);
        await(() -> login.done());
        // The ban comes after one successful login, so each later logout-and-login pair falls back
        // to the login screen; two rounds show it happens on every attempt, and the session stays
        // logged out.
        server.ban("13912341234");
        for (int attempt = 0; attempt < 2; attempt++) {
            UnionSDK.getInstance().logout(game);
            UnionSDK.getInstance().login(game, new Result<>());
            await(() -> shadowOf(game).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class, next(game).getClass());
        }
        assertFalse(UnionSDK.getInstance().logined);
    }
}
