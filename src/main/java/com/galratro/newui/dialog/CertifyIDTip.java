/*
 * Dialog fragment that asks for a real name and ID number and sends them, with the stored token,
 * to AccountManager.certify. setContext, setBaseInfo and setDismissCallback are meant to run
 * before showing; the name and idNumber given to setBaseInfo become input hints, not values.
 * Submitting with either field empty toasts and sends nothing. A server success toasts and
 * dismisses, while a failure toasts the message and keeps the form open. Every dismissal reports
 * onSuccess(null) to the dismiss callback, whether or not certification succeeded.
 */
package com.galratro.newui.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.EditText;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;

import org.json.JSONObject;

/**
 * 实名认证: sends name and ID number to the server. The dismiss callback hears when it closes.
 */
public class CertifyIDTip extends DialogFragment {

    private Context mContext;
    private String mToken;
    private String mName; //姓名提示
    private String mIdNumber; //身份证号提示
    /**
     * Told onSuccess(null) on every dismissal. The dialog keeps the default cancelable setting, so
     * closing it with back also reaches this callback.
     */
    private UnionCallBack mDismissCallback;
    private EditText mNameEdt;
    private EditText mIdNumberEdt;
    private Button mSubmitBtn;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setBaseInfo(String token, String name, String idNumber) {
        mToken = token;
        mName = name;
        mIdNumber = idNumber;
    }

    public void setDismissCallback(UnionCallBack callBack) {
        mDismissCallback = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = getActivity();
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into a frame, so that the form keeps its layout's width in the dialog's window.
        View view = inflater.inflate(UIManager.getLayout(mContext, "zk_newui_certify_id_tip"), new FrameLayout(mContext), true);
        mNameEdt = (EditText) view.findViewById(UIManager.getID(mContext, "zk_newui_certify_name_edt"));
        mIdNumberEdt = (EditText) view.findViewById(UIManager.getID(mContext, "zk_newui_certify_id_edt"));
        mSubmitBtn = (Button) view.findViewById(UIManager.getID(mContext, "zk_newui_certify_submit_btn"));
        // The layout's own hints stay when none is given.
        if (!TextUtils.isEmpty(mName)) {
            mNameEdt.setHint(mName);
        }
        if (!TextUtils.isEmpty(mIdNumber)) {
            mIdNumberEdt.setHint(mIdNumber);
        }
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                certify();
            }
        });
        return view;
    }

    private void certify() {
        String name = mNameEdt.getText().toString().trim();
        String idNumber = mIdNumberEdt.getText().toString().trim();
        // Both fields are trimmed first, so a name made only of spaces counts as empty and stops
        // here without a request.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            UiUtil.showShortToastOnUiThread(mContext, "请填写姓名和身份证号");
            return;
        }
        new AccountManager().certify(mToken, name, idNumber, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtil.d("===CertifyIDTip", "certify success");
                UiUtil.showShortToastOnUiThread(mContext, "认证成功");
                // Dismissing runs onDismiss, which reports to the dismiss callback.
                dismiss();
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.showShortToastOnUiThread(mContext, msg);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback is optional; without one, closing has no further effect.
        if (mDismissCallback != null) {
            mDismissCallback.onSuccess(null);
        }
    }
}
