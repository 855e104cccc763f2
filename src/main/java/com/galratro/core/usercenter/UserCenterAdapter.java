package com.galratro.core.usercenter;

import android.app.Activity;
import android.app.DialogFragment;

import com.galratro.core.UnionApplication;

/**
 * 隐藏 / 显示用户中心弹窗
 */
public class UserCenterAdapter {

    public void hideFloatWindowDetail() {
        DialogFragment f = findUserCenter();
        if (f != null && f.getDialog() != null) {
            f.getDialog().hide();
        }
    }

    public void showFloatWindowDetail() {
        DialogFragment f = findUserCenter();
        if (f != null && f.getDialog() != null) {
            f.getDialog().show();
        }
    }

    private DialogFragment findUserCenter() {
        Activity a = UnionApplication.getCurrentActivity();
        if (a == null) {
            return null;
        }
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("user_center");
    }
}
