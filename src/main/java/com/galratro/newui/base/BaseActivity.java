package com.galratro.newui.base;

import android.app.Activity;
import android.os.Bundle;

import com.galratro.core.manager.SdkActivityStackManager;

/**
 * Base of the SDK screens. Each screen is kept on SdkActivityStackManager's stack while it lives.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityStackManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        SdkActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    //初始化布局
    protected abstract void initView();

    //初始化数据
    protected abstract void initVariable();

    //初始化监听
    protected abstract void initListener();
}
