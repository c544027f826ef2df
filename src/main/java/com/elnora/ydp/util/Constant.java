/*
 * Shared constants: two login type codes, string keys for stored values (AuthHelper reads the
 * login result under KEY_LOGIN_RESULT), two report suffixes and three page paths.
 */
package com.elnora.ydp.util;

public class Constant {
    public static final int TYPE_LOGIN_PASSWORD = 0x01;
    public static final int TYPE_LOGIN_VERIFY_CODE = 0x02;

    public static final String KEY_LOGIN_RESULT = "loginResult";
    public static final String KEY_SETTINGS = "settings";
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_IP = "ip";
    public static final String PRINT_MODEL_SIZE = "printModelSize";
    public static final String PRINT_MODEL_NAME = "printModelName";
    public static final String KEY_ROLE_PERMISSIONS = "rolePermissions";
    public static final String KEY_ORGANIZATION_RESULT = "organizationResult";

    public static final String REPORT_FILTER = "_filter";
    public static final String REPORT_DATE = "_date";
    /**
     * Relative paths beginning with /pages/, not full URLs.
     */
    public static final String URL_ACCOUNT_LIST = "/pages/accountList/index";
    public static final String URL_MESSAGE_LIST = "/pages/message/list";
    public static final String URL_FIND_PASSWORD = "/pages/forgetpassword/index";
}
