/*
 * Shows or hides the dialog of the user-center fragment that the current activity holds under the
 * tag user_center. It does nothing when there is no current activity, no fragment with that tag,
 * or a fragment whose dialog is not created yet.
 */
package com.galratro.core.usercenter;

import android.app.Activity;
import android.app.DialogFragment;

import com.galratro.core.UnionApplication;
import com.galratro.core.utils.UiUtil;

/**
 * 隐藏 / 显示用户中心弹窗
 */
public class UserCenterAdapter {

    public void hideFloatWindowDetail() {
        setShown(false);
    }

    public void showFloatWindowDetail() {
        setShown(true);
    }

    // A page's bridge calls come on the web view's own thread, so the dialog changes on the UI thread.
    private void setShown(final boolean shown) {
        UiUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment f = findUserCenter();
                // hide keeps the dialog and its web page alive, so a later show brings back the
                // same page.
                if (f != null && f.getDialog() != null) {
                    if (shown) {
                        f.getDialog().show();
                    } else {
                        f.getDialog().hide();
                    }
                }
            }
        });
    }

    private DialogFragment findUserCenter() {
        Activity a = UnionApplication.getCurrentActivity();
        if (a == null) {
            return null;
        }
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("user_center");
    }
}
