/*
 * Dialog fragment that shows an update message with a download address and, unless the update is
 * forced, a way to postpone it. setTip must run before the dialog is created, since onCreate reads
 * mIsForce for cancelability and onCreateView reads the tips and the url. "Update now" opens the
 * url in a viewing app and leaves the dialog up. "Later" dismisses the dialog and reports "later"
 * through the callback, which is the only report it makes.
 */
package com.galratro.newui.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;

/**
 * 版本更新: "立即更新" opens the download address; "稍后再说" (not when forced) goes on through the
 * callback.
 */
public class CheckUpdateDialog extends DialogFragment {

    private Context mContext;
    private String mTips;
    private String mUrl;
    private boolean mIsForce;
    /**
     * Receives only onSuccess("later"), so a forced dialog never calls it.
     */
    private UnionCallBack mCallBack;
    private TextView mTipsTxt;
    private Button mUpdateBtn; //立即更新
    private Button mLaterBtn; //稍后再说

    public void setContext(Context context) {
        mContext = context;
    }

    public void setTip(String tips, String url, boolean isForce) {
        mTips = tips;
        mUrl = url;
        mIsForce = isForce;
    }

    public void setCallBack(UnionCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = getActivity();
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A forced update cannot be closed with back or a touch outside.
        setCancelable(!mIsForce);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into a frame, so that the form keeps its layout's width in the dialog's window.
        View view = inflater.inflate(UIManager.getLayout(mContext, "zk_newui_check_update_dialog"), new FrameLayout(mContext), true);
        mTipsTxt = (TextView) view.findViewById(UIManager.getID(mContext, "zk_newui_update_tips_txt"));
        mUpdateBtn = (Button) view.findViewById(UIManager.getID(mContext, "zk_newui_update_now_btn"));
        mLaterBtn = (Button) view.findViewById(UIManager.getID(mContext, "zk_newui_update_later_btn"));
        mTipsTxt.setText(mTips);
        if (mIsForce) {
            // With the later button gone and cancelling turned off, a forced dialog offers no way
            // to close; the only action left is the update.
            mLaterBtn.setVisibility(View.GONE);
        }
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("===CheckUpdateDialog", "update " + mUrl);
                // The dialog is not dismissed here, so after the user returns from the download
                // page the prompt is still shown.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                mContext.startActivity(intent);
            }
        });
        mLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the caller's next step starts
                // with this dialog already closing.
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onSuccess("later");
                }
            }
        });
        return view;
    }
}
