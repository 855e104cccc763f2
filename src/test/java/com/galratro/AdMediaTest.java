/*
 * Robolectric tests that drive the rewarded-ad manager through a recording listener, and check
 * that a debug input on the account form sends media reports instead of a server login. Each ad
 * callback appends a short word to the shared heard list, so a test checks the whole order of
 * callbacks in one assertion. The settings written through setting() before initAd decide whether
 * the ad reports ready at all.
 */
package com.galratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galratro.core.UnionSDK;
import com.galratro.core.res.UIManager;
import com.galratro.newui.AccountLoginActivity;
import com.galratro.newui.LoginActivity;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zk.chameleon.channel.ad.ZKAdListener;
import com.zk.chameleon.channel.ad.ZKAdManager;
import com.zkyouxi.media.ZKMeidaManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class AdMediaTest extends SdkTestCase {

    /**
     * Filled in the order the callbacks arrive; the reward entry carries its amount so that value
     * is checked too.
     */
    private final List<String> heard = new ArrayList<>();
    private final ZKAdListener listener = new ZKAdListener() {
        public void onAdReady() { heard.add("ready"); }
        public void onAdShowError(String msg) { heard.add("error"); }
        public void onAdShow() { heard.add("show"); }
        public void onAdClick() { heard.add("click"); }
        public void onAdClose() { heard.add("close"); }
        public void onAdRewarded(int amount) { heard.add("reward " + amount); }
    };

    @Test
    public void rewardedAdIsReadyShownRewardedAndClosed() {
        // These settings are written before initAd; the second test shows that without the appId
        // nothing is reported.
        setting("ZK_ad_appId", "5001");
        setting("ZK_ad_appName", "game");
        setting("ZK_ad_codeId", "900001");
        ZKAdManager ad = new ZKAdManager();
        ad.initAd(game, listener);
        ad.adShow(game);
        // Makes the next shown ad end without a reward, so the second show yields only show and
        // close.
        TTRewardVideoAd.skipNext();
        ad.adShow(game);
        ad.releaseAd();
        // The first show earns a reward of 1, the skipped one gives show and close only, and
        // releaseAd adds no callback.
        assertEquals(List.of("ready", "show", "reward 1", "close", "show", "close"), heard);
    }

    @Test
    public void adWithoutAppIdStaysSilentAndAnEmptyCodeIdErrs() {
        ZKAdManager ad = new ZKAdManager();
        ad.initAd(game, listener);
        // With no appId set, initAd reports nothing at all, not even an error.
        assertTrue(heard.isEmpty());
        setting("ZK_ad_appId", "5001");
        // An empty codeId still lets init report ready; the error comes only when adShow is tried.
        setting("ZK_ad_codeId", "");
        ad.initAd(game, listener);
        ad.adShow(game);
        assertEquals(List.of("ready", "error"), heard);
    }

    @Test
    public void mediaTestInputSendsRegisterThenPayReport() {
        setting("ZK_sdk_tp", "toutiao");
        Result<Object> init = new Result<>();
        UnionSDK.getInstance().init(game, init);
        await(init::done);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(UIManager.getID(login, "zk_newui_account_login_btn")).performClick();
        AccountLoginActivity screen = next(login);
        ((EditText) screen.findViewById(UIManager.getID(screen, "zk_newui_account_edt"))).setText("######000001");
        ((EditText) screen.findViewById(UIManager.getID(screen, "zk_newui_password_edt"))).setText("######000001");
        // Counting first lets the test find its own reports even if earlier tests left entries in
        // the singleton.
        int before = ZKMeidaManager.getSingleInstance().getReports().size();
        screen.findViewById(UIManager.getID(screen, "zk_newui_login_btn")).performClick();
        List<String> reports = ZKMeidaManager.getSingleInstance().getReports();
        assertEquals(before + 1, reports.size());
        assertTrue(reports.get(before).startsWith("register"));
        // Runs the main looper 30 simulated seconds ahead so the later report, which holds the
        // temp_ value, gets posted.
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        reports = ZKMeidaManager.getSingleInstance().getReports();
        assertTrue(reports.get(before + 1).contains("temp_123456789"));
        // The debug input is handled locally, so no login request reaches the server.
        assertTrue(server.requests("/user/login").isEmpty());
    }
}
