/*
 * Holds what a login or register form collected. AccountManager.login chooses its path by which
 * fields are filled: the password first, then the verify code, then the login token.
 */
package com.galratro.core.common.bean;

public class UserInfo {
    /**
     * Every field starts as null, and nothing here checks its format.
     */
    private String telNum;
    private String userAccount;
    private String password;
    private String verifyCode;
    private String loginToken;

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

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

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }
}
