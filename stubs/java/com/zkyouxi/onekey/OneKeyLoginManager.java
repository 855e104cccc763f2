// Stand-in for the one-tap phone sign-in (carrier number login) SDK, which can't be had here.
// It is available when a ready SIM has a number; its token is "onekey:<number>".
package com.zkyouxi.onekey;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class OneKeyLoginManager {

    private static OneKeyLoginManager sInstance;
    private Context mContext;

    public interface OneKeyListener {
        void onResult(int code, String result);
    }

    public static synchronized OneKeyLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new OneKeyLoginManager();
        }
        return sInstance;
    }

    public void init(Context context, OneKeyListener listener) {
        mContext = context.getApplicationContext();
        if (isAvailable()) {
            listener.onResult(1022, "ok");
        } else {
            listener.onResult(1023, "no sim");
        }
    }

    /** A SIM is ready and it has a number. */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(phoneNumber());
    }

    /** Gives the masked number of the SIM. */
    public void getPhoneInfo(OneKeyListener listener) {
        String number = phoneNumber();
        if (TextUtils.isEmpty(number)) {
            listener.onResult(1023, "no sim");
            return;
        }
        String masked = number.length() > 7
                ? number.substring(0, 3) + "****" + number.substring(number.length() - 4)
                : "****";
        listener.onResult(1022, masked);
    }

    /** Gives the sign-in token of the SIM's number. */
    public void openLoginAuth(OneKeyListener listener) {
        String number = phoneNumber();
        if (TextUtils.isEmpty(number)) {
            listener.onResult(1011, "no sim");
            return;
        }
        listener.onResult(1000, "onekey:" + number);
    }

    /** The number of the ready SIM, or null. */
    private String phoneNumber() {
        if (mContext == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return null;
            }
            return tm.getLine1Number();
        } catch (SecurityException e) {
            Log.e("OneKeyLogin", "no permission to read the number: " + e.getMessage());
            return null;
        }
    }
}
