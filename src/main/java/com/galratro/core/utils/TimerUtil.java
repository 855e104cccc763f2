/*
 * Calls run() on a Timer thread after delay ms and then every period ms. start cancels any earlier
 * timer first, so only one schedule is active at a time, and stop may be called at any time.
 */
package com.galratro.core.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务，子类重写 run()
 */
public class TimerUtil {
    private Timer mTimer;

    public void run() {
    }

    public void start(long delay, long period) {
        stop();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerUtil.this.run();
            }
        }, delay, period);
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
