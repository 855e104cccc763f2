/*
 * Lazily created singleton that checks whether the application context holds a given permission.
 * getPermissiom ignores its argument and returns the same instance, so calls can be chained.
 */
package com.galratro.core.permission;

import android.content.pm.PackageManager;

import com.galratro.core.UnionApplication;

public class ZKPermissionManager {
    private static ZKPermissionManager sInstance;

    public static synchronized ZKPermissionManager getSingleInstance() {
        if (sInstance == null) {
            sInstance = new ZKPermissionManager();
        }
        return sInstance;
    }

    public ZKPermissionManager getPermissiom(String name) {
        return this;
    }

    public boolean checkPermissionCompatible(String permission) {
        return UnionApplication.getInstance().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
