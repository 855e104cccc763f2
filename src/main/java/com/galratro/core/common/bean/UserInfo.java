/*
 * Account record read from and written to UserDao rows. UserDao stores only userAccount, password
 * and time, so register, telNum and loginToken are not persisted there and come back false or null
 * from its reads.
 */
package com.galratro.core.common.bean;

/**
 * 本地保存的账号
 */
public class UserInfo {
    private String userAccount;
    private String password;
    private boolean register;
    private String telNum;
    private String loginToken;
    /**
     * Milliseconds from System.currentTimeMillis when saved by UserDao; findAllByTimeOrder sorts
     * on it, newest first.
     */
    private long time;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
