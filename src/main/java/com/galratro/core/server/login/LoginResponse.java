/*
 * Plain holder that Gson fills from the login reply's data object. Field names must match the JSON
 * keys exactly, because Gson maps them by name here. Keys missing from the reply leave the strings
 * null and is_vip false.
 */
package com.galratro.core.server.login;

/**
 * 登录应答，由 Gson 填充
 */
public class LoginResponse {
    private String login_token;
    private String union_user_id;
    private String union_user_account;
    private String access_token;
    private boolean is_vip;
    private String tel;

    public String getLogin_token() {
        return login_token;
    }

    public String getUnion_user_id() {
        return union_user_id;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public String getAccess_token() {
        return access_token;
    }

    public boolean isIs_vip() {
        return is_vip;
    }

    public String getTel() {
        return tel;
    }
}
