/*
 * Shows the customer service phone number and QQ number from the feedback info held by
 * SdkServiceInfoManager. It lets the user copy either one to the clipboard and opens the online
 * service web page. onCreate builds the views, fills them and then attaches listeners, in that
 * order. The system back key is ignored. The toolbar back button acts on the activityIndex extra:
 * 1 reopens a login screen and 2 just closes this one.
 */
package com.galratro.newui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratro.core.common.bean.FeedbackInfo;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.webview.CommonWebviewActivity;

import java.util.List;

public class CustomerServerActivity extends BaseActivity {

    /*标题栏文字*/
    private TextView mTotalBarTxt;
    /**
     * 返回上级界面
     */
    private ImageView mBack;
    /**
     * qq号码
     */
    private TextView mQQ;
    /**
     * 复制qq
     */
    private ImageView mCopyQQ;
    /**
     * Clickable row for copying QQ; the icon inside it is only hidden, so taps on the row still
     * reach the handler.
     */
    private RelativeLayout mCopyQQRl;
    /**
     * 点击进入在线客服
     */
    private RelativeLayout mEnterOnlineCustomerRl;
    /**
     * 复制电话
     */
    private ImageView mCopyTel;
    /**
     * Clickable row for copying the phone number; it works the same way as the QQ row.
     */
    private RelativeLayout mCopyTelRl;
    /**
     * 客户电话
     */
    private TextView mTelPhone;
    /**
     * 进入在线客服
     */
    private ImageView mEnterOnlineCustomer;
    /**
     * May be null if no service info is loaded; initVariable and the online-service click both
     * check for that.
     */
    private FeedbackInfo feedbackInfo;
    /**
     * Read from the "activityIndex" extra with a default of 0; for any value other than 1 or 2,
     * the back button does nothing.
     */
    private int activityIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置透明背景
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // initView must run first, because initVariable and initListener use the views it finds.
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
        setContentView(UIManager.getLayout(CustomerServerActivity.this, "zk_newui_customer_service_activity"));
        mTotalBarTxt = (TextView) findViewById(UIManager.getID(CustomerServerActivity.this, "zk_newui_total_bar_txt"));
        mBack = (ImageView) findViewById(UIManager.getID(CustomerServerActivity.this, "zk_newui_total_bar_back"));
        mCopyQQ = (ImageView) findViewById(UIManager.getID(CustomerServerActivity.this, "zk_newui_qq_copy"));
        mCopyTel = (ImageView) findViewById(UIManager.getID(CustomerServerActivity.this, "zk_newui_tel_phone_copy"));
        mTelPhone = (TextView) findViewById(UIManager.getID(CustomerServerActivity.this, "zk_newui_tel_phone_txt"));
        mQQ = (TextView) findViewById(UIManager.getID(CustomerServerActivity.this, "zk_newui_qq_txt"));
        mEnterOnlineCustomer = (ImageView) findViewById(UIManager.getID(CustomerServerActivity.this, "zk_newui_enter_online_customer"));
        mEnterOnlineCustomerRl = (RelativeLayout) findViewById(UIManager.getID(CustomerServerActivity.this, "zk_newui_online_customer_server"));
        mCopyQQRl = (RelativeLayout) findViewById(UIManager.getID(CustomerServerActivity.this, "zk_newui_qq_customer_server"));
        mCopyTelRl = (RelativeLayout) findViewById(UIManager.getID(CustomerServerActivity.this, "zk_newui_tel_customer_server"));

    }
    @Override
    protected void initVariable() {
        mTotalBarTxt.setText("联系我们");
        activityIndex = getIntent().getIntExtra("activityIndex",0);
        feedbackInfo = SdkServiceInfoManager.getInstance().getFeedbackInfo();
        if (feedbackInfo != null){
            // Only the first entry of each list is shown. An empty entry hides the copy icon, and
            // the click handlers skip empty text, so nothing is copied.
            if (TextUtils.isEmpty(feedbackInfo.getTel().get(0))){
                mCopyTel.setVisibility(View.INVISIBLE);
            }
            if (TextUtils.isEmpty(feedbackInfo.getQq().get(0))){
                mCopyQQ.setVisibility(View.INVISIBLE);
            }
            mTelPhone.setText(feedbackInfo.getTel().get(0));
            mQQ.setText(feedbackInfo.getQq().get(0));
            // Hiding the icon leaves its row clickable, so the web page can still open with an
            // empty address.
            if (TextUtils.isEmpty(feedbackInfo.getH5kf_url())){
                mEnterOnlineCustomer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The empty body swallows the system back key, so the toolbar button is the only way out of
     * this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void initListener() {
         //返回上一级
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 picks the login screen with the same rule used elsewhere (no-visitor screen
                // only when disableFunc is "1" and no accounts are saved); 2 returns to the
                // caller.
                if(activityIndex == 1){
                    Intent intent = new Intent();
                    List<UserInfo> userInfos = UserDao.getInstance(CustomerServerActivity.this).findAllByTimeOrder();
                    if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && userInfos.isEmpty()) {
                        intent.setClass(CustomerServerActivity.this, LoginNoVisitorActivity.class);
                    } else {
                        intent.setClass(CustomerServerActivity.this, LoginActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }else if(activityIndex == 2){
                    finish();
                }
            }
        });
         //复制电话号码
        mCopyTelRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shown text instead of feedbackInfo, so this works even when
                // feedbackInfo is null.
                String tel = mTelPhone.getText().toString();
                if (!TextUtils.isEmpty(tel)){
                    copy(tel);
                }
            }
        });
         //复制 qq号码
        mCopyQQRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qq = mQQ.getText().toString();
                if (!TextUtils.isEmpty(qq)){
                    copy(qq);
                }
            }
        });
        //进入在线客服
        mEnterOnlineCustomerRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showShortToastOnUiThread(CustomerServerActivity.this,"进入在线客服");
                Intent i = new Intent(CustomerServerActivity.this, CommonWebviewActivity.class);
                // Without the server's contacts the web screen says the address is empty.
                i.putExtra("type_url", feedbackInfo == null ? null : feedbackInfo.getH5kf_url());
                i.putExtra("ActivityType", "在线客服");
                startActivity(i);

            }
        });
    }
    /**
     * Puts plain text with no label on the system clipboard; the success toast shows only when the
     * clipboard service is available.
     */
    private void copy(String content){
        //获取剪贴板管理器
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData clipData = ClipData.newPlainText(null, content);
        // 将ClipData内容放到系统剪贴板里。
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
            UiUtil.showShortToastOnUiThread(this,"复制成功");
        }
    }


}
