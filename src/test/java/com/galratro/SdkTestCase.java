/*
 * Gives each test a fresh GameServer and a fresh game activity. It also clears the login state
 * that the UnionSDK singleton keeps between tests before calling init. The helpers let tests
 * change manifest meta-data, pump the main looper until asynchronous answers land, make calls from
 * a background thread, build the screen an activity started, and record SDK callbacks.
 */
package com.galratro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galratro.core.UnionSDK;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.stub.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

/** Starts the game-server stand-in, points the ZK_server_url setting at it and inits the SDK from a game activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected GameServer server;
    protected Activity game;

    @Before
    public void startSdk() {
        // The address is read back through server.url(), so nothing depends on a fixed port.
        server = GameServer.start(0);
        // The URL must be written before init, which is when the SDK reads its server setting.
        setting("ZK_server_url", server.url());
        game = Robolectric.setupActivity(Activity.class);
        // UnionSDK is a process-wide singleton, so without this logout a login from an earlier
        // test would carry over.
        UnionSDK.getInstance().logout(game);
        Result<Object> init = new Result<>();
        UnionSDK.getInstance().init(game, init);
        // Init answers asynchronously, so the test waits for either callback before any test code
        // runs.
        await(init::done);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void setting(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // This writes into the application's meta-data bundle held by the shadow package manager,
        // and throws NullPointerException if the manifest declares no meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    protected static void await(BooleanSupplier condition) {
        // The 10-second limit is wall-clock time, counted from when await is called.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the server and SDK threads time to post their results
                // between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes a call as a page's bridge call arrives: on the web view's own thread, not the main one. */
    protected static void fromPage(Runnable call) throws Exception {
        // get() blocks until the call ends and rethrows its failure wrapped in ExecutionException;
        // the idle afterwards runs whatever the call posted to the main thread.
        CompletableFuture.runAsync(call).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the activity started, created as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // This consumes the queued intent; if nothing was started, the intent is null and the next
        // line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * success is tracked separately from value, so onSuccess(null) still counts as done.
     * onFailure(null), however, leaves done() false, and await would then time out.
     */
    protected static class Result<T> implements UnionCallBack<T> {
        public T value;
        public String failure;
        public boolean success;

        public void onSuccess(T t) {
            value = t;
            success = true;
        }

        public void onFailure(String msg) {
            failure = msg;
        }

        public boolean done() {
            return success || failure != null;
        }
    }
}
