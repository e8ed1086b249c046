/*
 * Lists share and invite targets, each pairing a numeric code with string and icon resource ids
 * for its label and picture. ALL carries zero for all three values. The invite entries reuse their
 * plain counterparts' labels, except WEIXIN_INVITE, which has its own, while every invite entry
 * has a separate icon.
 */
package com.jaltavo.xiaotemai.util;

import com.jaltavo.xiaotemai.R;

public enum ShareSite {
    ALL(0, 0, 0), SINA_WEIBO(1005, R.string.site_sina_weibo, R.mipmap.icon_share_sina), TENCENT_QZONE(1007, R.string.qzone, R.mipmap.icon_share_qzone), WEIXIN(1003, R.string.site_weixin_circle, R.mipmap.icon_fenxianghaoyou3x), WEIXIN_FRIEND(1002, R.string.site_weixin_friend
            , R.mipmap.fenxiang_haoyou3x), QQ_FRIEND(1004, R.string.site_qq_friend, R.mipmap.icon_share_qq), URL(11, R.string.site_copy_url, R.mipmap.icon_share_url)
    , SINA_WEIBO_INVITE(1008, R.string.site_sina_weibo, R.mipmap.weibo_invite), TENCENT_QZONE_INVITE(1009, R.string.qzone, R.mipmap.qqzone_invite), WEIXIN_INVITE(10010, R.string.site_weixin_circle_invite, R.mipmap.wexin_friend_invite)
    , WEIXIN_FRIEND_INVITE(10011, R.string.site_weixin_friend, R.mipmap.wechat_invite), QQ_FRIEND_INVITE(10012, R.string.site_qq_friend, R.mipmap.qq_invite), URL_INVITE(10013, R.string.site_copy_url, R.mipmap.link_invite);

    /**
     * Constants pass code, then name, then icon, in the reverse order of these field declarations.
     */
    public final int iconResId;
    public final int nameResId;
    /**
     * No two constants share a code, so a code identifies one target.
     */
    public final int code;

    ShareSite(int code, int nameResId, int iconResId) {
        this.code = code;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }
}
