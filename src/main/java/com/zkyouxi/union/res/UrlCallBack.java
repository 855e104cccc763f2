package com.zkyouxi.union.res;

import android.net.Uri;

/**
 * Hands back the address of a picked file (a content Uri), or why nothing was picked.
 */
public interface UrlCallBack {

    void onSuccess(Uri uri);

    void onFail(String msg);
}
