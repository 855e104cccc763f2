/*
 * Singleton stack of SDK screens held through weak references, so keeping a screen on the stack
 * does not keep it alive.
 */
package com.galratro.core.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * SDK 界面栈
 */
public class SdkActivityStackManager {
    private static SdkActivityStackManager sInstance;
    private final Stack<WeakReference<Activity>> mStack = new Stack<>();

    public static synchronized SdkActivityStackManager getInstance() {
        if (sInstance == null) {
            sInstance = new SdkActivityStackManager();
        }
        return sInstance;
    }

    public void pushActivity(Activity activity) {
        mStack.push(new WeakReference<>(activity));
    }

    /**
     * Removes every entry for the activity, not only the top one, and also drops entries whose
     * activity has already been collected.
     */
    public void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = mStack.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    /**
     * 取出栈顶界面，栈空时返回 null
     */
    public WeakReference<Activity> popActivity() {
        // A popped reference may already be cleared, so callers must check get() for null.
        return mStack.isEmpty() ? null : mStack.pop();
    }
}
