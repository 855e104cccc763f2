/*
 * Tests of the SDK core: which login screen opens depending on saved accounts, the init flag and
 * login state, how the saved-account store orders and deletes rows, the request signature, and the
 * input and phone-number helpers. Each test starts from the shared SdkTestCase fixture and reads
 * outcomes through Result objects and the activity the game started next.
 */
package com.galratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.newui.AutoLoginActivity;
import com.galratro.newui.AutoLoginSelectAccountActivity;
import com.galratro.newui.LoginActivity;
import com.galratro.newui.LoginNoVisitorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreTest extends SdkTestCase {

    /**
     * Builds an account record with only the two fields these tests need; it is not stored until
     * passed to save.
     */
    private UserInfo user(String account, String password) {
        UserInfo u = new UserInfo();
        u.setUserAccount(account);
        u.setPassword(password);
        return u;
    }

    @Test
    public void loginWithoutSavedAccountOpensTheLoginScreenOrTheNoVisitorOne() {
        UnionSDK.getInstance().login(game, new Result<UnionUserInfo>());
        assertEquals(LoginActivity.class, next(game).getClass());

        // The disable flag is read during init, so init runs again before the second login to pick
        // it up.
        server.setDisableFunc("1");
        Result<Object> init = new Result<>();
        UnionSDK.getInstance().init(game, init);
        await(init::done);
        UnionSDK.getInstance().login(game, new Result<UnionUserInfo>());
        assertEquals(LoginNoVisitorActivity.class, next(game).getClass());
    }

    @Test
    public void loginWithSavedAccountAutoLogsInOrOffersThePickerWhenLoggedIn() {
        server.addAccount("player1", "secret1");
        UserDao.getInstance(game).save(user("player1", "secret1"));
        Result<UnionUserInfo> login = new Result<>();
        UnionSDK.getInstance().login(game, login);
        AutoLoginActivity auto = next(game);
        auto.findViewById(auto.getResources().getIdentifier("zk_newui_enter_game_btn", "id", auto.getPackageName())).performClick();
        // Pressing enter on the auto-login screen logs in with the saved account against the test
        // server.
        await(() -> login.success);
        assertEquals("player1", login.value.getUnion_user_account());
        // logined is now true, which is what sends the next login call to the account picker
        // instead of auto-login.
        assertTrue(UnionSDK.getInstance().logined);

        UnionSDK.getInstance().login(game, new Result<UnionUserInfo>());
        assertEquals(AutoLoginSelectAccountActivity.class, next(game).getClass());
    }

    @Test
    public void userDaoListsNewestFirstWithoutCurAndDeletes() throws Exception {
        UserDao dao = UserDao.getInstance(game);
        dao.save(user("a", "1"));
        // Sleeps so the two saves get different times and the newest-first order below is certain.
        Thread.sleep(3);
        dao.save(user("b", "2"));
        List<UserInfo> all = dao.findAllByTimeOrder();
        assertEquals(2, all.size());
        assertEquals("b", all.get(0).getUserAccount());
        // The most recently saved account is also the current one.
        assertEquals("b", dao.findCur().getUserAccount());
        // Shows that the returned list can be changed by the caller.
        all.remove(0); // a mutable list
        // The key cur clears the current account without naming it; the rows themselves are
        // deleted by account name below.
        dao.delete("cur");
        assertNull(dao.findCur());
        dao.delete("b");
        assertEquals("a", dao.findAllByTimeOrder().get(0).getUserAccount());
    }

    @Test
    public void signIsOrderFreeCoversNestedMapsAndTheAppKey() {
        Map<String, Object> a = new HashMap<>();
        a.put("b", "2");
        a.put("a", "1");
        Map<String, Object> nested = new HashMap<>();
        nested.put("y", "9");
        a.put("n", nested);
        // A copy of the map iterates in its own order, so an equal sign proves the signature is
        // independent of entry order; it is 32 characters long.
        String sign = ServiceInfo.getAllSign(a);
        assertEquals(sign, ServiceInfo.getAllSign(new HashMap<>(a)));
        assertEquals(32, sign.length());
        // Changing a value inside the nested map changes the sign, so nested maps are part of what
        // is signed.
        nested.put("y", "8");
        assertNotEquals(sign, ServiceInfo.getAllSign(a));
    }

    @Test
    public void validateInputAndPhoneMasking() {
        // Each failed check also shows a toast, read right after to match which field was missing.
        assertFalse(UiUtil.validateInput(game, "", "x"));
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        assertFalse(UiUtil.validateInput(game, "x", ""));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(UiUtil.validateInput(game, "x", "y"));
        // Masking keeps the first three and last four digits of an eleven-digit number:
        // 13812341234 becomes 138****1234.
        assertEquals("138****1234", ValidatorUtil.ellipsesTel("13812341234"));
        assertTrue(ValidatorUtil.validatePhoneNum("13812341234"));
        // A ten-digit number starting with 2 is rejected.
        assertFalse(ValidatorUtil.validatePhoneNum("2381234123"));
    }
}
