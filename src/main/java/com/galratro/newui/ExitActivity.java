/*
 * Shows the exit dialog and passes the player's choice to UnionSDK's static exit callback before
 * closing. Layout and buttons are looked up by name through UIManager. If that lookup fails, a
 * toast appears and the activity closes without calling the callback, so the game gets neither
 * answer.
 */
package com.galratro.newui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galratro.core.UnionSDK;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseActivity;

/**
 * 退出确认: confirm tells the game to leave (onSuccess), cancel tells it to stay (onFailure).
 */
public class ExitActivity extends BaseActivity {

    private Button mConfirmBtn; //退出游戏
    private Button mCancelBtn; //继续游戏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A drawable with no bitmap draws nothing, so only the layout itself is painted over
        // whatever lies behind it.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // A missing resource makes getIdentifier return 0. Then setContentView throws, or a button
        // stays null and initListener throws, and either case lands in the catch below.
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
        setContentView(UIManager.getLayout(this, "zk_newui_exit_activity"));
        mConfirmBtn = (Button) findViewById(UIManager.getID(this, "zk_newui_exit_confirm_btn"));
        mCancelBtn = (Button) findViewById(UIManager.getID(this, "zk_newui_exit_cancel_btn"));
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initListener() {
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("===ExitActivity", "confirm");
                // With no callback set, the activity still closes and the game is told nothing.
                if (UnionSDK.sExitInnerCallback != null) {
                    UnionSDK.sExitInnerCallback.onSuccess(null);
                }
                finish();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Back counts as cancel, so the game always hears an answer.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * The button and Back share this method, so both give the same answer.
     */
    private void cancel() {
        LogUtil.d("===ExitActivity", "cancel");
        if (UnionSDK.sExitInnerCallback != null) {
            UnionSDK.sExitInnerCallback.onFailure("cancel");
        }
        finish();
    }
}
