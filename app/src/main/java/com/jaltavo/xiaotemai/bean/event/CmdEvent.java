/*
 * Names five app-wide commands, such as login, logout and refreshing user info, as event values.
 */
package com.jaltavo.xiaotemai.bean.event;

public enum CmdEvent {
    LOGIN,
    LOGIN_CANCEL,
    REFRESH_USER_INFO,
    LOGOUT,
    BARGAIN_SWITCH_1
}
