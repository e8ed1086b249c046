// Stand-in for Alibaba Baichuan's Taobao sign-in (not served): signs in only with the account a test or a run set, else fails as it does without Taobao.
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {
    private static final AlibcLogin instance = new AlibcLogin();
    private Session account;
    private Session session;

    public static AlibcLogin getInstance() {
        return instance;
    }

    /** The Taobao account that showLogin signs in with; null: sign-in fails. */
    public void setAccount(Session account) {
        this.account = account;
    }

    public boolean isLogin() {
        return session != null;
    }

    public Session getSession() {
        return session != null ? session : new Session();
    }

    public void showLogin(AlibcLoginCallback callback) {
        if (account == null) {
            callback.onFailure(10004, "登录失败");
            return;
        }
        session = account;
        callback.onSuccess(0);
    }

    public void logout(AlibcLoginCallback callback) {
        session = null;
        callback.onSuccess(0);
    }
}
