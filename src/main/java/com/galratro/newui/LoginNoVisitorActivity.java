package com.galratro.newui;

/**
 * 登录入口 when visitor login is disabled (disable_func "1"): the same screen as LoginActivity.
 */
public class LoginNoVisitorActivity extends LoginActivity {
}
