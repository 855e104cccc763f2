/*
 * Activity whose only job is to host a form chosen by the "type" intent extra. "手机绑定" opens
 * BindPhoneTip in onlyBind mode with the current user's token and id. initVariable runs before
 * initView because initView switches on the type it reads. Any other or missing type finishes the
 * screen at once, and a failure during setup toasts and finishes it.
 */
package com.galratro.newui.floatview;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseFragmentActivity;
import com.galratro.newui.dialog.BindPhoneTip;

/**
 * Hosts the form that the "type" extra names: "手机绑定" shows BindPhoneTip for the current user.
 * The screen closes with the form (BindPhoneTip finishes it on dismissal).
 */
public class CommonFragmentContainerActivity extends BaseFragmentActivity {

    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        try {
            initVariable();
            initView();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initVariable() {
        mType = getIntent().getStringExtra("type");
        LogUtil.d("===CommonFragmentContainerActivity", "type:" + mType);
    }

    @Override
    protected void initView() {
        if ("手机绑定".equals(mType)) {
            UnionUserInfo userInfo = UserManager.getInstance().getUserInfo();
            BindPhoneTip bindPhoneTip = new BindPhoneTip();
            bindPhoneTip.setContext(this);
            // onlyBind true sends the user back to the user center on dismissal instead of on to
            // certification, and BindPhoneTip then finishes this screen.
            bindPhoneTip.setBaseInfo(userInfo.getAccess_token(), userInfo.getUnion_user_id(), true);
            bindPhoneTip.show(getFragmentManager(), "bind_phone_tip");
        } else {
            finish();
        }
    }

    @Override
    protected void initListener() {
    }
}
