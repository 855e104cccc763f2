/*
 * Keeps the current UnionUserInfo in one lazily created, shared instance built under a
 * synchronized getInstance. getUserInfo returns null until setUserInfo runs, and each later
 * setUserInfo replaces the stored value.
 */
package com.galratro.core.usercenter;

import com.galratro.core.common.bean.UnionUserInfo;

/**
 * 当前登录的用户
 */
public class UserManager {
    private static UserManager sInstance;
    private UnionUserInfo mUserInfo;

    public static synchronized UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    public UnionUserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
