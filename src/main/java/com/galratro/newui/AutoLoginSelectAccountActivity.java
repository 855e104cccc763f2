/*
 * Shows the saved accounts, most recently used first, lets the user pick one from a popup list,
 * and logs in with that account's stored password once the protocol checkbox is ticked. onCreate
 * runs initView, initVariable and initListener in that order, because each step uses views or
 * objects made by the one before it. The fields account and password hold the current choice:
 * initVariable, the item click handler and setAccount write them, and login and loginError read
 * them. A successful login passes through the server's login-ban check and then goes to
 * UnionSDK.sLoginInnerCallback. A failed login deletes the saved account and sends the user to a
 * login screen.
 */
package com.galratro.newui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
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
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.newui.adapter.ListPopupWindowAccountAdapter;
import com.galratro.newui.base.BaseActivity;
import com.galratro.newui.protocol.ProtocolManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *自动登录选取账号
 */
public class AutoLoginSelectAccountActivity extends BaseActivity {

    /**
     * 协议勾选checkbox
     */
    private CheckBox mProtocolCheckBox;
    /**
     * 协议
     */
    private TextView mProtocolTip;
    /**
     * 账户下拉icon
     */
    private ImageView mAccount_icon;
    /**
     * 账号类型icon（手机/账户）
     */
    private ImageView mAccountTypeIcon;
    /**
     * 手机/账户
     */
    private TextView mTxtAccount;
    /**
     * 进入游戏按钮
     */
    private Button mEnterGameBtn;
    /**
     * 使用其他账户登陆
     */
    private TextView mOtherLoginTxt;
    /**
     * Row that holds the protocol checkbox; a tap anywhere on it flips the checkbox (see
     * initListener).
     */
    private LinearLayout mCheckboxLl;
    private View view;
    /**
     * 手机icon
     */
    private Drawable mPhoneIcon;
    /**
     * 账户Icon
     */
    private Drawable mAccountIcon;
    /**
     * Arrow shown while the account popup is open; the dismiss listener sets the down arrow again.
     */
    private Drawable mAccountIconUp;
    /**
     * 显示所有账号的下拉框
     */
    private Spinner mAccountSpinner;
    /**
     * 下拉框的适配器
     */
    private ListPopupWindowAccountAdapter spinnerAccountAdapter;
    /**
     * 所有的账号
     */
    private List<UserInfo> userInfos;
    /**
     * Stored account string of the current choice, phone marker included; it stays null when no
     * account is saved.
     */
    private String account;
    /**
     * Stored password of the same row as account; login sends it as both token and password.
     */
    private String password;
    private Context mContext;
    /**
     * 下拉框控件
     */
    private ListPopupWindow listPopupWindow;
    /**
     * 下拉框布局的父布局
     */
    private RelativeLayout mAccount_rl;
    private CheckBox passwordChk;
    /**
     * Created in initVariable and used only by login.
     */
    private AccountManager mAccountManager;
    private UnionCallBack<LoginResponse> mUnionCallBack;
    private ImageView ivService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置透明背景
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Must be set before initView, because every view and drawable lookup there resolves its
        // id through mContext.
        mContext = AutoLoginSelectAccountActivity.this;
        // The order matters: initVariable fills the adapter and views that initView creates, and
        // initListener attaches to the popup made in initView. Any exception, such as a layout or
        // id name that can't be resolved, shows a toast and closes the screen.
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariable() {
        // LinkMovementMethod lets the clickable spans in the protocol text take taps; the
        // transparent highlight below stops a colored box from showing behind a tapped link.
        mProtocolTip.setMovementMethod(LinkMovementMethod.getInstance());
        //传入Activity的上下文，以及点击时的颜色值
        mProtocolTip.setText(ProtocolManager.makeProtocolString(mContext,
                getColor(UIManager.getColor(AutoLoginSelectAccountActivity.this, "zk_primary_link"))));
        mProtocolTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mAccountManager = new AccountManager();
        //根据用户登录的时间排序
        userInfos = UserDao.getInstance(mContext).findAllByTimeOrder();
        LogUtil.d("===AutoLoginSelectAccountActivity","重新创建"+userInfos.size());
        Collections.sort(userInfos, new Comparator<UserInfo>() {
            public int compare(UserInfo u1, UserInfo u2) {
                //根据时间降序
                return Long.compare(u2.getTime(), u1.getTime());
            }
        });
        // The adapter gets the list before the empty check, so the popup is ready even when there
        // are no accounts.
        spinnerAccountAdapter.setUserInfos(userInfos);
        // With no saved accounts, account and password stay null; login then takes its else branch
        // and validateInput rejects the empty input.
        if (userInfos.size() == 0) return;
        String account = userInfos.get(0).getUserAccount();
        // A phone account is stored as the marker, a colon and then the number. The part after the
        // first colon is the number, and the label shows it masked through ellipsesTel.
        if (account.contains("手机登录")) {
            mAccountTypeIcon.setImageDrawable(mPhoneIcon);
            mTxtAccount.setText(ValidatorUtil.ellipsesTel(account.split(":")[1]));
        } else {
            mAccountTypeIcon.setImageDrawable(mAccountIcon);
            mTxtAccount.setText(account);
        }
        // Keeps the full stored string, not the bare number, so loginError can delete the matching
        // row.
        this.account = account;
        this.password = userInfos.get(0).getPassword();
    }

    @Override
    protected void initView() {
        // Every view is looked up by resource name; a name the layout lacks leads to the exception
        // that onCreate catches.
        setContentView(UIManager.getLayout(this, "zk_newui_auto_login_select_account"));
        mProtocolCheckBox = ((CheckBox) findViewById(UIManager.getID(
                mContext, "zk_newui_protocol_checkbox")));
        mProtocolTip = ((TextView) findViewById(UIManager.getID(mContext, "zk_newui_protocol_tip")));
        mAccount_icon = ((ImageView) findViewById(UIManager.getID(mContext, "zk_newui_account_icon")));
        mAccount_rl = ((RelativeLayout) findViewById(UIManager.getID(mContext, "zk_newui_account_rl")));
        mAccountTypeIcon = ((ImageView) findViewById(UIManager.getID(mContext, "zk_newui_account_type_icon")));
        mTxtAccount = ((TextView) findViewById(UIManager.getID(mContext, "zk_newui_txt_account")));
        mEnterGameBtn = ((Button) findViewById(UIManager.getID(mContext, "zk_newui_enter_game_btn")));
        mOtherLoginTxt = ((TextView) findViewById(UIManager.getID(mContext, "zk_newui_other_login_txt")));
        mPhoneIcon = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_phone_svg"));
        mAccountIcon = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_user_svg"));
        mAccountIconUp = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_up_svg"));
        spinnerAccountAdapter = new ListPopupWindowAccountAdapter(mContext);
        // The popup hangs 2px below the account row and wraps its content. Modal means a tap
        // outside closes it instead of reaching the views below.
        listPopupWindow = new ListPopupWindow(mContext);
        listPopupWindow.setAdapter(spinnerAccountAdapter);
        listPopupWindow.setBackgroundDrawable(getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_select_box_bg")));
        listPopupWindow.setAnchorView(mAccount_rl);
        listPopupWindow.setVerticalOffset(2);
        listPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setModal(true);
        mCheckboxLl = (LinearLayout) findViewById(UIManager.getID(AutoLoginSelectAccountActivity.this, "zk_newui_checkbox_ll"));
    }

    @Override
    protected void initListener() {
        // Opens the account list and turns the arrow up; onDismiss turns it back down.
        mAccount_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listPopupWindow.show();
                mAccount_icon.setImageDrawable(mAccountIconUp);
            }
        });

        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mAccount_icon.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_down_svg")));
            }
        });

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes userInfos, the same list given to the adapter, so it matches
                // the row that was tapped.
                String account = userInfos.get(position).getUserAccount();
                if (account.contains("手机登录")) {
                    mAccountTypeIcon.setImageDrawable(mPhoneIcon);
                    mTxtAccount.setText(ValidatorUtil.ellipsesTel(account.split(":")[1]));
                } else {
                    mTxtAccount.setText(account);
                    mAccountTypeIcon.setImageDrawable(mAccountIcon);
                }
                // The dismiss() call below sets the down icon again through the dismiss listener.
                mAccount_icon.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(mContext, "zk_newui_arrow_down")));

                AutoLoginSelectAccountActivity.this.account = account;
                AutoLoginSelectAccountActivity.this.password = userInfos.get(position).getPassword();
                // Moves the chosen entry to the front, so index 0 always stays the current choice.
                // For [A, B, C], picking position 2 gives [C, A, B].
                userInfos.add(0, userInfos.remove(position));
                listPopupWindow.dismiss();
            }
        });

        //开始游戏
        mEnterGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login starts only when the protocol box is ticked; otherwise a toast asks for
                // consent.
                boolean checked = mProtocolCheckBox.isChecked();
                if (checked) {
                    login();
                } else {
                    UiUtil.showLongToastOnUiThread(mContext, "请先同意隐私权限");
                }
            }
        });
        //使用其他账号登录
        mOtherLoginTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // If disableFunc is "1" and no accounts are saved, this opens
                // LoginNoVisitorActivity; otherwise it opens LoginActivity. The test uses the list
                // loaded in initVariable.
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && userInfos.isEmpty()) {
                    intent.setClass(AutoLoginSelectAccountActivity.this, LoginNoVisitorActivity.class);
                } else {
                    intent.setClass(AutoLoginSelectAccountActivity.this, LoginActivity.class);
                }
                mContext.startActivity(intent);
                finish();
            }
        });
        //协议  checkbox
        mCheckboxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the checkbox, so a tap on the whole row works like a tap on the box.
                if (!mProtocolCheckBox.isChecked()) {
                    mProtocolCheckBox.setChecked(true);
                } else {
                    mProtocolCheckBox.setChecked(false);
                }
            }
        });
    }

    /**
     * Builds a UserInfo from the selected account and logs in. For a phone account, the bare number
     * is sent; this.account keeps the stored name so loginError deletes that row. The stored
     * password is sent as both token and password.
     */
    private void login() {
        LogUtil.d("===login","account:"+account);
        UserInfo userInfo = new UserInfo();
        // With no saved account, validateInput below asks for one.
        if (account != null && account.contains("手机登录")){
            // The text after the colon is the bare phone number, and it is sent as both telNum and
            // userAccount.
            userInfo.setTelNum(account.split(":")[1]);
            userInfo.setLoginToken(password);
            userInfo.setUserAccount(account.split(":")[1]);
            userInfo.setPassword(password);
            LogUtil.d("===login手机","account:"+account);
        }else {
            userInfo.setUserAccount(account);
            userInfo.setLoginToken(password);
            userInfo.setPassword(password);
        }
        //验证 账号密码格式是否正确
        if (UiUtil.validateInput(this, account, password)) {
            UiUtil.showProgressDialog(this);
            mAccountManager.login(this, userInfo, 1, new UnionCallBack<LoginResponse>() {
                @Override
                public void onSuccess(final LoginResponse loginResponse) {
                    // The progress dialog is hidden before the ban check, which runs on its own.
                    UiUtil.hideProgressDialog(mContext);
                    //登录成功
                    LoginManager.getInstance().checkLoginBan(
                            AutoLoginSelectAccountActivity.this, loginResponse.getLogin_token(), new UnionCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    if (UnionSDK.sLoginInnerCallback != null) {
                                        UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                                    }
                                    finish();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    if (UnionSDK.sLoginInnerCallback != null) {
                                        UnionSDK.sLoginInnerCallback.onFailure(msg);
                                    }
                                }
                            });
                }

                @Override
                public void onFailure(String msg) {
                    //出现问题 删除该账号，然后跳到登陆界面
                    loginError();
                    UiUtil.hideProgressDialog(mContext);
                    UiUtil.showShortToastOnUiThread(mContext, msg);
                }
            });
        }
    }
    /**
     * Deletes the saved row for account and the "cur" entry, then reloads the list from the
     * database to choose the next screen. If the failed account was the only one, the reloaded
     * list is empty, and with disableFunc "1" the user goes to LoginNoVisitorActivity.
     */
    private void loginError(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserDao.getInstance(AutoLoginSelectAccountActivity.this).delete(account);
                UserDao.getInstance(AutoLoginSelectAccountActivity.this).delete("cur");
                Intent intent = new Intent();
                List<UserInfo> userInfos;
                userInfos = UserDao.getInstance(AutoLoginSelectAccountActivity.this).findAllByTimeOrder();
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && userInfos.isEmpty()) {
                    intent.setClass(AutoLoginSelectAccountActivity.this, LoginNoVisitorActivity.class);
                } else {
                    intent.setClass(AutoLoginSelectAccountActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                finish();

            }
        });

    }

    /**
     * Replaces only the account that login and loginError use; password stays unchanged.
     */
    public void setAccount(String account){
        this.account = account;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only logged; no request code is acted on.
        LogUtil.d(requestCode+"-----"+resultCode+"-----"+data);
    }
}
