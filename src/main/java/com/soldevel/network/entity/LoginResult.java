/*
 * Carries the server's login answer as Jackson maps it: the JWT token, user name, numeric dbid,
 * phone and two account flags, with unknown properties skipped. Only token, name, dbid and login
 * have setters, so the app can change those on a stored copy.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The login answer. login is kept on the client only: it marks the stored result as signed in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResult {
    private String jwtToken;
    private String userName;
    /**
     * Primitive int, so a missing dbid parses as 0.
     */
    private int dbid;
    private String phone;
    private boolean isPassPortAccount;
    private boolean hasMoreAccount;
    /**
     * Primitive, so a parsed result reads false here until setLogin(true) is called.
     */
    private boolean login;

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The doubled "Is" keeps the JSON name isPassPortAccount, as in UpgradeResult.
     */
    public boolean isIsPassPortAccount() {
        return isPassPortAccount;
    }

    public boolean isHasMoreAccount() {
        return hasMoreAccount;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    @Override
    public String toString() {
        // Leaves out jwtToken and phone: only the name, dbid and three flags appear in the text.
        return "LoginResult{" +
                "userName='" + userName + '\'' +
                ", dbid=" + dbid +
                ", isPassPortAccount=" + isPassPortAccount +
                ", hasMoreAccount=" + hasMoreAccount +
                ", login=" + login +
                '}';
    }
}
