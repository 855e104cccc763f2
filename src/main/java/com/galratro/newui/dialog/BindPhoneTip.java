/*
 * Dialog fragment that asks for a phone number and sends it, with the stored token and uid, to
 * AccountManager.bindPhone. On success it toasts and dismisses; on failure it toasts the server
 * message and keeps the form open. setContext and setBaseInfo are meant to be called before
 * showing, because their fields are read in onCreate and on the bind tap. Every dismissal goes
 * through onDismiss, which moves on to certification or back to the user center depending on
 * onlyBind, and finishes a hosting CommonFragmentContainerActivity. Creating the form also records
 * in preferences that the prompt has been shown.
 */
package com.galratro.newui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.EditText;

import com.galratro.core.UnionSDK;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.floatview.CommonFragmentContainerActivity;
import com.galratro.newui.utils.BindPhoneRecordUtil;

import org.json.JSONObject;

/**
 * 绑定手机: sends the typed number to the server. Without onlyBind, closing it moves on to
 * certification (UnionSDK.onCertifyUser); with it, the user center shows again.
 */
public class BindPhoneTip extends DialogFragment {

    private Context mContext;
    private String mToken;
    private String mUid;
    /**
     * False unless the three-argument setBaseInfo passes true; the two-argument form leads on to
     * certification when the dialog closes.
     */
    private boolean mOnlyBind = false;
    private EditText mPhoneEdt; //手机号
    private Button mBindBtn; //绑定
    private Button mCloseBtn; //关闭

    public void setContext(Context context) {
        mContext = context;
    }

    public void setBaseInfo(String token, String uid) {
        setBaseInfo(token, uid, false);
    }

    public void setBaseInfo(String token, String uid, boolean onlyBind) {
        mToken = token;
        mUid = uid;
        mOnlyBind = onlyBind;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A caller that skipped setContext gets the host activity as the context.
        if (mContext == null) {
            mContext = getActivity();
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        //记录已弹出绑定手机提示
        BindPhoneRecordUtil.record(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into a frame, so that the form keeps its layout's width in the dialog's window.
        View view = inflater.inflate(UIManager.getLayout(mContext, "zk_newui_bind_phone_tip"), new FrameLayout(mContext), true);
        mPhoneEdt = (EditText) view.findViewById(UIManager.getID(mContext, "zk_newui_bind_phone_edt"));
        mBindBtn = (Button) view.findViewById(UIManager.getID(mContext, "zk_newui_bind_phone_btn"));
        mCloseBtn = (Button) view.findViewById(UIManager.getID(mContext, "zk_newui_bind_phone_close_btn"));
        mBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    private void bindPhone() {
        // The number is trimmed and sent as typed. A rejected one comes back through onFailure,
        // whose message is toasted while the form stays open.
        String phone = mPhoneEdt.getText().toString().trim();
        new AccountManager().bindPhone(mToken, mUid, phone, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtil.d("===BindPhoneTip", "bind success");
                UiUtil.showShortToastOnUiThread(mContext, "绑定成功");
                // Dismissing here runs onDismiss, which carries the flow on to the next step.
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
        Activity activity = getActivity();
        // Also called when the host screen is being destroyed; nothing moves on then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!mOnlyBind) {
            UnionSDK.getInstance().onCertifyUser(mContext, UserManager.getInstance().getUserInfo(), null, true);
        } else {
            // Opened from the user center, which hid itself for this form.
            UnionSDK.getInstance().getmUserCenterAdpater().showFloatWindowDetail();
        }
        // The container screen shows nothing but this form, so it closes along with it; any other
        // host activity stays open.
        if (activity instanceof CommonFragmentContainerActivity) {
            activity.finish();
        }
    }
}
