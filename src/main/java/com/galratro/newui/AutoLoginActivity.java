/*
 * Shows the first account in the time-ordered stored list and logs it in automatically when a
 * four-second countdown ends, or at once when the user taps enter game. initVariable reads the
 * stored list, fills in the display and starts the timer. Both the timer and the button end in
 * autoLogin, and the islogined flag stops it from sending twice. A login that passes the ban check
 * reaches UnionSDK.sLoginInnerCallback and closes the screen, while a failed login drops the
 * stored account and routes to a login screen. Switching account cancels the timer and opens the
 * account picker instead.
 */
package com.galratro.newui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.newui.base.BaseFragmentActivity;

import java.util.List;

//自动登录页
public class AutoLoginActivity extends BaseFragmentActivity {

    private TextView mAccountTxt; //账号文本
    private ImageView mAccountTypeImage; //账号类型图标
    private Button mEnterGameBtn; //进入游戏按钮
    private LinearLayout mSwitchAccountLl; //切换账号
    private TextView mCountdownTimeTxt; //进入游戏倒计时文本
    private FrameLayout mFragmentFl;
    private AccountManager mAccountManager;
    private UserDao userDao;
    /**
     * curacc and curpwd hold the account string and its stored secret from the first stored user.
     * curacc stays null when no user is stored.
     */
    private String curacc;
    private String curpwd;

    /**
     * Runs for 4000 ms with a tick every 1000 ms. onTick shows whole seconds by integer division,
     * so 2500 ms left displays "(2)". onFinish is the automatic login path.
     */
    CountDownTimer countDownTimer = new CountDownTimer(4 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mCountdownTimeTxt.setText("(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            autoLogin();
        }
    };
    /**
     * Set to true when a login is sent and back to false when it fails. It stops a later autoLogin
     * call from sending a second login.
     */
    private boolean islogined = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        setContentView(UIManager.getLayout(this, "zk_newui_auto_login_activity"));
        mAccountTxt = (TextView) findViewById(UIManager.getID(this, "zk_newui_txt_account"));
        mEnterGameBtn = (Button) findViewById(UIManager.getID(this, "zk_newui_enter_game_btn"));
        mSwitchAccountLl = (LinearLayout) findViewById(UIManager.getID(this, "zk_newui_switch_account_ll"));
        mCountdownTimeTxt = (TextView) findViewById(UIManager.getID(this, "zk_newui_countdown_time"));
        mAccountTypeImage = (ImageView) findViewById(UIManager.getID(this, "zk_newui_account_type_icon"));

    }

    @Override
    protected void initVariable() {
        mAccountManager = new AccountManager();
        userDao = UserDao.getInstance(this);
        //设置账号文本，开始计时
        List<UserInfo> userInfos = UserDao.getInstance(this).findAllByTimeOrder();
        // With an empty list the timer never starts, so only a tap on enter game can reach
        // autoLogin.
        if (userInfos.size() > 0) {
            curacc = userInfos.get(0).getUserAccount();
            curpwd = userInfos.get(0).getPassword();
            // Phone-login entries hold a prefix, a colon and the number. The part after the colon
            // is masked by ellipsesTel and a phone icon is shown. A plain phone-number account is
            // masked but keeps the default icon, and any other account is shown as stored.
            if (curacc.contains("手机登录")) {
                mAccountTxt.setText(String.format(ValidatorUtil.ellipsesTel(curacc.split(":")[1])));
                mAccountTypeImage.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(this, "zk_newui_phone_svg")));
            } else if (ValidatorUtil.validatePhoneNum(curacc)) {
                mAccountTxt.setText(String.format(ValidatorUtil.ellipsesTel(curacc)));
            } else {
                mAccountTxt.setText(curacc);
            }
            countDownTimer.start();
        }
    }

    /**
     * Back is swallowed, so the user must either enter the game or switch account.
     */
    @Override
    public void onBackPressed() {
        //不做任何操作
    }

    @Override
    protected void initListener() {
        mEnterGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoLogin runs before the timer is cancelled. If onFinish has already fired,
                // islogined turns this second call into a no-op.
                autoLogin();
                countDownTimer.cancel();
            }
        });
        mSwitchAccountLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled before the screen finishes, so onFinish cannot start a
                // login after the user has chosen to switch.
                countDownTimer.cancel();
                Intent intent = new Intent();
                intent.setClass(AutoLoginActivity.this, AutoLoginSelectAccountActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    //账号自动登录
    private void autoLogin() {
        // With no stored account there is nothing to log in.
        if (!islogined && curacc != null) {
            islogined = true;
            UserInfo userInfo = new UserInfo();
            if (curacc.contains("手机登录")) {
                // For phone-login entries, the number after the colon fills both the phone and the
                // account fields. In both branches the stored secret is sent both as login token
                // and as password.
                userInfo.setTelNum(curacc.split(":")[1]);
                userInfo.setLoginToken(curpwd);
                userInfo.setPassword(curpwd);
                userInfo.setUserAccount(curacc.split(":")[1]);
            } else {
                userInfo.setUserAccount(curacc);
                userInfo.setLoginToken(curpwd);
                userInfo.setPassword(curpwd);
            }
            UiUtil.showProgressDialog(this);
            mAccountManager.login(
                    this, userInfo, 1, new UnionCallBack<LoginResponse>() {
                        @Override
                        public void onSuccess(final LoginResponse loginResponse) {
                            //登陆成功
                            UiUtil.hideProgressDialog(AutoLoginActivity.this);
                            LoginManager.getInstance().checkLoginBan(AutoLoginActivity.this, loginResponse.getLogin_token(), new UnionCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    if (UnionSDK.sLoginInnerCallback != null) {
                                        UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                                    }
                                    finish();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    // Clearing the flag lets enter game retry. By now the
                                    // countdown has ended or been cancelled, so only the button
                                    // can start the retry, and the stored account is kept.
                                    islogined = false;
                                    if (UnionSDK.sLoginInnerCallback != null) {
                                        UnionSDK.sLoginInnerCallback.onFailure(msg);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(String msg) {
                            // A failed login treats the stored account as unusable: loginError
                            // removes it and leaves this screen, unlike a failed ban check.
                            islogined = false;
                            //失败
                            loginError();
                            UiUtil.hideProgressDialog(AutoLoginActivity.this);
                            UiUtil.showShortToastOnUiThread(
                                    AutoLoginActivity.this, msg);
                        }
                    });
        }
    }

    /**
     * Runs on the UI thread because it starts an activity. It passes "cur" and the failed account
     * to UserDao.delete, then re-reads the list, so the routing uses whatever remains. With the
     * disable flag at "1" and nothing left stored, it opens LoginNoVisitorActivity; otherwise it
     * opens LoginActivity.
     */
    private void loginError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userDao.delete("cur");
                userDao.delete(curacc);
                Intent intent = new Intent();
                //如果游客数据库有账号，进入游客账号界面
                List<UserInfo> userInfos = UserDao.getInstance(AutoLoginActivity.this).findAllByTimeOrder();
                if ("1".equals(SdkInfoV2.getInstance().getDisableFunc()) && userInfos.isEmpty()) { //判断是否是不可用游客登录接口
                    intent.setClass(AutoLoginActivity.this, LoginNoVisitorActivity.class);//没有游客登录账号
                } else {
                    intent.setClass(AutoLoginActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    private void exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkActivityStackManager.getInstance().popActivity().get().finish();
            }
        });
    }

}
