package com.galratro.newui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.galratro.core.utils.LogUtil;
import com.galratro.invoke.InvokeUi;

import org.json.JSONObject;

/**
 * 公告: shows one notice in CommonH5Tip, reports it as shown, and goes on with the next notice
 * when it is closed.
 */
public class NotificationLogic {

    /**
     * Called from a worker thread; the dialog is shown on the main thread. The notice carries id,
     * type, url and title.
     */
    public void startNotification(final Context context, JSONObject o, final String token) {
        final int id = o.optInt("id");
        final int type = o.optInt("type");
        final String url = o.optString("url");
        final String title = o.optString("title");
        LogUtil.d("===NotificationLogic", "notice " + id + " type " + type);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InvokeUi.mAccessToken = token;
                InvokeUi.mNotice_id = id;
                InvokeUi.mNotice_type = type;
                Dialog dialog = CommonH5Tip.show(context, url, title);
                InvokeUi.reportevent(1); //已展示
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        InvokeUi.startNextNotification();
                    }
                });
            }
        });
    }
}
