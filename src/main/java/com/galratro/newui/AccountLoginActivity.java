/*
 * Shows the account-and-password login screen and sends the typed credentials to
 * AccountManager.login, but only once the user has ticked the privacy-agreement box. onCreate
 * builds the views, fills in the texts and the AccountManager, then wires the listeners, in that
 * order because each step uses what the one before it set. A tap on the login button first checks
 * for two fixed credential pairs, which open a debug-info dialog or fire simulated media reports
 * instead of logging in. Only when neither matches do the agreement check and the real login run.
 * A successful login must also pass LoginManager.checkLoginBan before it reaches
 * UnionSDK.sLoginInnerCallback and the screen closes.
 */
package com.galratro.newui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.protocol.ProtocolManager;
import com.zkyouxi.media.ZKMeidaManager;
import com.zkyouxi.media.bean.MediaPayInfo;

import java.util.List;

//账号密码登陆

public class AccountLoginActivity extends BaseActivity {

    private EditText mAccountEdt;
    private EditText mPasswordEdt;
    private Button mLoginBtn;
    private AccountManager mAccountManager;
    private ImageView mBack;
    private TextView mTotalBarTxt;
    private TextView mProtocolTip;
    /**
     * Both of these fields are overwritten from the two input fields by showApkInfo, mediaReports
     * and login on every button tap, so they hold the text last read, not a live value.
     */
    private String account;
    private String password;
    private UnionCallBack<LoginResponse> mUnionCallBack;
    private CheckBox mProtocolCheckBox;//用户协议
    /**
     * Row that wraps the agreement checkbox, so that a tap anywhere on it flips the box.
     */
    private LinearLayout mCheckboxLl;
    /**
     * Eye toggle that switches the password field between hidden and plain text.
     */
    private CheckBox mPasswordChk;
    private ImageView ivService; //客服图标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A BitmapDrawable with no bitmap draws nothing, so it replaces the theme's window
        // background and only the layout itself is drawn.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Views and layouts are looked up by resource name at run time, so a missing resource
        // throws here. Any exception shows a toast and closes the screen rather than leaving it
        // with half-wired views.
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

        // Every view is found through UIManager by name. initVariable and initListener dereference
        // these fields, so this method must run first.
        setContentView(UIManager.getLayout(this, "zk_newui_account_login_activity"));
        mLoginBtn = (Button) findViewById(UIManager.getID(this, "zk_newui_login_btn"));
        mAccountEdt = (EditText) findViewById(UIManager.getID(this, "zk_newui_account_edt"));
        mPasswordEdt = (EditText) findViewById(UIManager.getID(this, "zk_newui_password_edt"));
        mBack = (ImageView) findViewById(UIManager.getID(this, "zk_newui_total_bar_back"));
        mTotalBarTxt = (TextView) findViewById(UIManager.getID(this, "zk_newui_total_bar_txt"));
        mProtocolCheckBox = (CheckBox) findViewById(UIManager.getID(this, "zk_newui_protocol_checkbox"));
        mProtocolTip = (TextView) findViewById(UIManager.getID(this, "zk_newui_protocol_tip"));
        mPasswordChk = (CheckBox) findViewById(UIManager.getID(this, "zk_newui_iv_eye"));
        mCheckboxLl = (LinearLayout) findViewById(UIManager.getID(this, "zk_newui_checkbox_ll"));
    }


    @Override
    protected void initVariable() {
        mTotalBarTxt.setText("账号密码登录");
        // LinkMovementMethod makes the clickable spans built by ProtocolManager respond to taps.
        // The transparent highlight colour stops a tapped link from being shaded.
        mProtocolTip.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTip.setText(ProtocolManager.makeProtocolString(this, getColor(UIManager.getColor(this, "zk_primary_link"))));
        mProtocolTip.setHighlightColor(
                getResources().getColor(android.R.color.transparent));
        mAccountManager = new AccountManager();
    }

    @Override
    protected void initListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //如果游客数据库有账号，进入游客账号界面
                List<UserInfo> userInfos = UserDao.getInstance(AccountLoginActivity.this).findAllByTimeOrder();
                // With the disable flag at "1" and no stored users, the no-visitor screen opens.
                // Flag "1" with one stored account, or any other flag value, goes to
                // LoginActivity. This screen finishes in either case.
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && userInfos.isEmpty()) { //判断是否是不可用游客登录接口
                    intent.setClass(AccountLoginActivity.this, LoginNoVisitorActivity.class);//没有游客登录账号
                } else {
                    intent.setClass(AccountLoginActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });

        //设置密码是否可见
        mPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Moves the cursor to the end of whatever text the field holds once the hiding
        // transformation is applied.
        mPasswordEdt.setSelection(mPasswordEdt.getText().length());
        mPasswordChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UiUtil.setPasswordVisibility(isChecked, mPasswordEdt);
            }
        });
        //输入框文字改变事件
        mAccountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces and line breaks are stripped as they are typed or pasted: "ab c" becomes
                // "abc" with the cursor at 3. setText fires this watcher again, but the cleaned
                // text contains neither character, so the second pass changes nothing and no loop
                // forms.
                if (s.toString().contains(" ") || s.toString().contains("\n")) {
                    String input = s.toString().replaceAll(" ", "").replace("\n", "");
                    mAccountEdt.setText(input);
                    mAccountEdt.setSelection(input.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two fixed-credential shortcuts are checked before the agreement box, so they
                // work even while it is unticked. Each returns true when it has handled the tap,
                // which stops the real login.
                if (showApkInfo()) { //进入测试界面
                    return;
                }
                if (mediaReports()) { //媒体上报模拟类
                    return;
                }
                if (!mProtocolCheckBox.isChecked()) {
                    UiUtil.showShortToastOnUiThread(AccountLoginActivity.this, "请先阅读并同意隐私协议");
                    return;
                }
                login();
            }
        });
        mCheckboxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the box whichever part of the row is tapped, not just the box itself.
                if (!mProtocolCheckBox.isChecked()) {
                    mProtocolCheckBox.setChecked(true);
                } else {
                    mProtocolCheckBox.setChecked(false);
                }
            }
        });


    }

    /**
     * Returns true and opens a dialog listing app id, SDK version, app version code, system
     * version and IMEI when both fields equal the fixed value in the condition. Any other input
     * returns false and only refreshes account and password.
     */
    private boolean showApkInfo() {
        account = mAccountEdt.getText().toString();
        password = mPasswordEdt.getText().toString();
        if (account.equals("######000000") && password.equals("######000000")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(
                    "AppId = " + SdkInfo.getInstance().getAppId() + "\n"
                            + "SdkVersion = " + SdkInfo.getInstance().getSdkVersion() + "\n"
                            + "application_version = " + DeviceInfo.getInstance().getVersionCode() + "\n"
                            + "SystemVersion = " + DeviceInfo.getInstance().getSystemVersion() + "\n"
                            + "IMEI = " + DeviceInfo.getInstance().getIMEI()
            );
            dialog.setTitle("Debug info");
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * 模拟媒体注册和支付上报
     *
     * @return 是否进行了模拟上报
     */
    private Boolean mediaReports() {
        account = mAccountEdt.getText().toString();
        password = mPasswordEdt.getText().toString();
        String sdkTP = SdkInfo.getInstance().getmSDKTP();
        // TextUtils.isEmpty already treats null as empty. The condition therefore needs a
        // non-empty SDK type plus the fixed pair in both fields.
        if (sdkTP != null && !TextUtils.isEmpty(sdkTP) && account.equals("######000001") && password.equals("######000001")) {
            // The register report is sent at once. The pay report follows 30 * 1000 = 30000 ms
            // later on the main looper, and each report is announced by a toast that names the
            // media type.
            ZKMeidaManager.getSingleInstance().register(new String[]{"test", "test"});//模拟注册上报
            UiUtil.showShortToastOnUiThread(this, "注册模拟上报成功==当前媒体:" + sdkTP);
            //延时30s模拟支付上报
            Handler mainLooper = new Handler(getMainLooper());
            mainLooper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Every order field is a fixed sample value; none comes from user input.
                    MediaPayInfo tempInfo = new MediaPayInfo();
                    tempInfo.setOrder_no("temp_123456789");
                    tempInfo.setProduct_name("temp_productName");
                    tempInfo.setProduct_id("temp_product_id");
                    tempInfo.setProduct_amount(3000);
                    tempInfo.setPay_type(0);
                    tempInfo.setTotal_charge(600);
                    tempInfo.setCurrency_code("CNY");
                    ZKMeidaManager.getSingleInstance().pay(tempInfo);//模拟支付上报
                    UiUtil.showShortToastOnUiThread(AccountLoginActivity.this, "支付模拟上报成功==当前媒体:" + sdkTP);
                }
            }, 30 * 1000);
            return true;
        } else {
            return false;
        }
    }

    //登录
    private void login() {
        account = mAccountEdt.getText().toString();
        password = mPasswordEdt.getText().toString();
        // When validateInput rejects the pair, nothing is sent and no progress dialog is shown.
        if (UiUtil.validateInput(this, account, password)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(account);
            userInfo.setPassword(password);
            userInfo.setRegister(true);
            // Shown before the request is sent; both callback paths below hide it again.
            UiUtil.showProgressDialog(this);

            // The second argument is 1, the same value AutoLoginActivity passes. A successful
            // login is passed on only after the ban check on its token succeeds, and then this
            // screen is finished. Every failure goes to the SDK-wide callback when one is set.
            mAccountManager.login(this, userInfo, 1, new UnionCallBack<LoginResponse>() {
                @Override
                public void onSuccess(final LoginResponse loginResponse) {
                    //登陆成功
                    UiUtil.hideProgressDialog(AccountLoginActivity.this);
                    // The progress dialog is already hidden when this second request, the ban
                    // check on the returned token, runs.
                    LoginManager.getInstance().checkLoginBan(AccountLoginActivity.this, loginResponse.getLogin_token(), new UnionCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            if (UnionSDK.sLoginInnerCallback != null) {
                                UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                            }
                            finish();
                        }

                        @Override
                        public void onFailure(String msg) {
                            // A failed ban check is forwarded, but unlike a failed login it shows
                            // no toast. The screen stays open so the user can try again.
                            if (UnionSDK.sLoginInnerCallback != null) {
                                UnionSDK.sLoginInnerCallback.onFailure(msg);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String msg) {
                    //失败
                    UiUtil.hideProgressDialog(AccountLoginActivity.this);
                    // A login failure shows the server message as a toast before forwarding it.
                    UiUtil.showShortToastOnUiThread(AccountLoginActivity.this, msg);
                    if (UnionSDK.sLoginInnerCallback != null) {
                        UnionSDK.sLoginInnerCallback.onFailure(msg);
                    }
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code, result code and intent; nothing on this screen acts on
        // returned results.
        LogUtil.d(requestCode + "-----" + resultCode + "-----" + data);
    }
}
