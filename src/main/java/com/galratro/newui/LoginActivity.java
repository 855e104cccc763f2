/*
 * Shows the login entry screen with two buttons: one opens the account login and one opens
 * customer service, and each tap closes this screen after starting the next one. onCreate builds
 * the screen through initView, initVariable and initListener in that order, because the listeners
 * need the buttons that initView finds. Any exception while building shows a toast and finishes
 * the screen rather than leaving a half-built one.
 */
package com.galratro.newui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseActivity;

/**
 * 登录入口: leads to the account login and to customer service.
 */
public class LoginActivity extends BaseActivity {

    private Button mAccountLoginBtn; //账号登录
    private Button mCustomerServiceBtn; //联系客服

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty BitmapDrawable draws nothing, so only the layout's own background shows behind
        // the content.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        try {
            initView();
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showShortToastOnUiThread(this, "资源加载出现问题，请退出重试");
            finish();
        }
    }

    @Override
    protected void initView() {
        // The layout and ids are looked up by name through UIManager rather than through generated
        // R constants.
        setContentView(UIManager.getLayout(this, "zk_newui_login_activity"));
        mAccountLoginBtn = (Button) findViewById(UIManager.getID(this, "zk_newui_account_login_btn"));
        mCustomerServiceBtn = (Button) findViewById(UIManager.getID(this, "zk_newui_customer_service_btn"));
    }

    @Override
    protected void initVariable() {
        // Only logs the class name; this screen has no data to prepare.
        LogUtil.d("===LoginActivity", getClass().getSimpleName());
    }

    @Override
    protected void initListener() {
        mAccountLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AccountLoginActivity's back reopens a login screen, so this one is closed.
                Intent intent = new Intent(LoginActivity.this, AccountLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mCustomerServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activityIndex 1: the customer service back button reopens a login screen.
                Intent intent = new Intent(LoginActivity.this, CustomerServerActivity.class);
                intent.putExtra("activityIndex", 1);
                startActivity(intent);
                finish();
            }
        });
    }
}
