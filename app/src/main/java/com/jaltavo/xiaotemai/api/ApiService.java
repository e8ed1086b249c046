/*
 * Declares the client-side contract for the app's HTTP backend. Each method of ApiService maps one
 * relative endpoint to a Retrofit call, and the reply arrives as an RxJava Observable of Response
 * wrapping a typed bean, a raw Gson JsonObject, a String, a Boolean or a list. Form POSTs send
 * their arguments as url-encoded fields, while GETs send them as query parameters or put them into
 * the path. The nested ApiServiceDefaults class sits in front of the paged and filtered calls: its
 * static helpers take the same arguments plus a bitmask, swap in default values for the masked
 * positions, and then call the matching ApiService method.
 */
package com.jaltavo.xiaotemai.api;

import com.google.gson.JsonObject;
import com.jaltavo.xiaotemai.bean.ActRedpacketIdRet;
import com.jaltavo.xiaotemai.bean.BannerRet;
import com.jaltavo.xiaotemai.bean.BargainDetailRet;
import com.jaltavo.xiaotemai.bean.BargainGoodsRet;
import com.jaltavo.xiaotemai.bean.CategoryRet;
import com.jaltavo.xiaotemai.bean.CopyWriterMaps;
import com.jaltavo.xiaotemai.bean.DailyCollarRet;
import com.jaltavo.xiaotemai.bean.DepositRet;
import com.jaltavo.xiaotemai.bean.EmployeeRichRet;
import com.jaltavo.xiaotemai.bean.EncashAccountRet;
import com.jaltavo.xiaotemai.bean.FriendsRet;
import com.jaltavo.xiaotemai.bean.GoodsDetailRet;
import com.jaltavo.xiaotemai.bean.GoodsRet;
import com.jaltavo.xiaotemai.bean.GoodsShowRet;
import com.jaltavo.xiaotemai.bean.MoneyRet;
import com.jaltavo.xiaotemai.bean.MsgRet;
import com.jaltavo.xiaotemai.bean.MyBargainGoodsRet;
import com.jaltavo.xiaotemai.bean.MyOwnMoney;
import com.jaltavo.xiaotemai.bean.NavigationRet;
import com.jaltavo.xiaotemai.bean.OrderListRet;
import com.jaltavo.xiaotemai.bean.OrderRet;
import com.jaltavo.xiaotemai.bean.PinDuoDuoLinkRet;
import com.jaltavo.xiaotemai.bean.ProfitRet;
import com.jaltavo.xiaotemai.bean.RedBagListRet;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.ShareRet;
import com.jaltavo.xiaotemai.bean.StartRet;
import com.jaltavo.xiaotemai.bean.TaokeHeightRet;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.bean.WithdrawRet;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import rx.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime from these annotations. Paths are relative, so
 * they resolve against the base URL the Retrofit instance was built with. With the RxJava adapter,
 * the request is only sent when the returned Observable is subscribed to, and each new
 * subscription sends it again.
 */
public interface ApiService {

//发送验证码
    @FormUrlEncoded
    @POST("user/login/sendSMS")
    Observable<Response<String>> sendSms(@Field("mobile") String mobile, @Field("type") String type);

    //app启动信息
    @GET("start")
    Observable<Response<StartRet>> getStart(@Query("width") String width, @Query("height") String height);

    //微信登录
    @FormUrlEncoded
    @POST("user/login/wxLogin")
    Observable<Response<UserInfoRet>> wxLogin(@Field("code") String code);

    //微信绑定
    @FormUrlEncoded
    @POST("user/login/wxBind")
    Observable<Response<UserInfoRet>> bindWxAccount(@Field("type") String type, @Field("uid") String uid, @Field("code") String code);

    //微信绑定手机号
    @FormUrlEncoded
    @POST("user/login/bindMobile")
    Observable<Response<UserInfoRet>> bindMobile(@Field("mobile") String telNumber, @Field("code") String code, @Field("uid") String uid);

    /**
     * Posts only the mobile number and parses the reply as UserInfoRet, whereas checkBindMobile
     * below posts the same field to another path and expects just a String.
     */
    @FormUrlEncoded
    @POST("user/login/checkLoginMobile")
    Observable<Response<UserInfoRet>> checkLoginMobile(@Field("mobile") String telNumber);


    /**
     * Uses the same form field as checkLoginMobile but a different path and a String payload, so
     * the two calls are not interchangeable.
     */
    @FormUrlEncoded
    @POST("user/login/checkBindMobile")
    Observable<Response<String>> checkBindMobile(@Field("mobile") String telNumber);

    //重新绑定手机号
    @FormUrlEncoded
    @POST("user/reBindMobile")
    Observable<Response<UserInfoRet>> reBindMobile(@Field("mobile") String telNumber, @Field("code") String code);

    //手机号验证码登录
    @FormUrlEncoded
    @POST("user/login/loginByMobileCode")
    Observable<Response<UserInfoRet>> loginByMobileCode(@Field("mobile") String mobile, @Field("code") String code);

    //手机号密码登录
    @FormUrlEncoded
    @POST("user/login/loginByMobilePass")
    Observable<Response<UserInfoRet>> loginByMobilePass(@Field("mobile") String mobile, @Field("pass") String pass);

    //更新设备token到服务器
    @FormUrlEncoded
    @POST("addDeviceToken")
    Observable<Response<String>> addDeviceToken(@Field("token") String token);



    //查询提现账户
    @GET("encashment/account")
    Observable<Response<EncashAccountRet>> getEncashAccount();

    //上传头像
    @Multipart
    @POST("user/uploadHeadImg")
    Observable<Response<String>> uploadHeadImg(@Part MultipartBody.Part part);
    @POST("user/receive")
    Observable<Response<String>> receiveReward();
    //修改昵称
    @FormUrlEncoded
    @POST("user/updateNickname")
    Observable<Response<String>> updateNickname(@Field("nickname") String nick);
    //绑定淘宝账号
    @FormUrlEncoded
    @POST("bindTaobaoAccount")
      Observable<Response<String>> bindTaobaoAccount(@Field("nick") String nick, @Field("ava") String ava, @Field("openId") String openId, @Field("openSid") String openSid);
    //解绑淘宝账号
    @POST("unbindTaobaoAccount")
    Observable<Response<String>> unbindTaobaoAccount();
    //拆淘口令
    @FormUrlEncoded
    @POST("taobao/cut")
    Observable<Response<JsonObject>> cutTaobaoText(@Field("content") String content);
    //设置密码
    @FormUrlEncoded
    @POST("user/login/setPwd")
    Observable<Response<UserInfoRet>> setPassword(@Field("mobile") String mobile, @Field("code") String code, @Field("uid") String uid, @Field("oldPassword") String oldPassword,
                                            @Field("password") String password, @Field("type") String type);
    /**
     * A GET with no parameters; the balance figures come back in the MyOwnMoney bean.
     */
    @GET("user/myOwnMoney")
    Observable<Response<MyOwnMoney>> getMyOwnMoney();
    //通过验证码校验手机号
    @FormUrlEncoded
    @POST("user/checkMobileByCode")
    Observable<Response<String>>  checkMobileByCode(@Field("mobile") String mobile,@Field("code") String code);
    //通过密码校验手机号
    @FormUrlEncoded
    @POST("user/checkMobileByPassword")
    Observable<Response<String>> checkMobileByPassword(@Field("mobile") String mobile,@Field("password") String password);
    //手机号绑定支付宝
    @FormUrlEncoded
    @POST("aliPay/account")
    Observable<Response<String>> bindAliPayAccount(@Field("code") String code, @Field("account") String account, @Field("phone") String phone, @Field("name") String name);
    //提现
    @FormUrlEncoded
    @POST("encashment")
    Observable<Response<Boolean>> encash(@Field("money") double money);
    //提现记录
    @GET("encashment/logs")
    Observable<Response<WithdrawRet>> getEncashLogs(@Query("page") int page, @Query("limit") int limit);
    //查询商品详情
    @GET("goods/{goodsId}")
    Observable<Response<GoodsDetailRet>> getGoodsDetail(@Path("goodsId") String goodsId);
    //查询淘客点击链接
    @GET("goodses/getTaokeHightClickUrl")
    Observable<Response<TaokeHeightRet>> getTaokeHeightClickUrl(@Query("goodsId") String goodsId);
    //查询分享商品展示信息
    @GET("share/goods/show")
    Observable<Response<GoodsShowRet>> getShareGoodsShow();
    //请求分享商品参数
    @POST("share/goods/noDistinctGroup")
    Observable<Response<ShareRet>> shareGoodsNoDistinctGroup();
    //请求分享群组参数
    @POST("share/group/noDistinctGroup")
    Observable<Response<ShareRet>>  shareGroupNoDistinctGroup();
    // checkVersion
    @GET("checkVersion")
    Observable<Response<StartRet.UpdateBean>> checkVersion();
    /**
     * 根据分类id查询内容
     */
    @GET("qingSouCate/pages")
    Observable<Response<GoodsRet>> getQingSouGoodsPages(@Query("page") int page, @Query("cid") String cid, @Query("limit") int limit);
    //查询分类列表
    @GET("qingSouCate/category")
    Observable<Response<ArrayList<CategoryRet.RecordsBean>>> getQingSouCategories();
    /**
     * 到账收益
     */
    @GET("profit/details")
    Observable<Response<ProfitRet>> getProfitDetails(@Query("page") int page, @Query("limit") int limit);

    /**
     * 到账余额
     */
    @GET("deposit/details")
    Observable<Response<DepositRet>> getDepositDetails(@Query("page") int page, @Query("limit") int limit, @Query("type") String type);

    /**
     * A sibling of getDepositDetails with no parameters: it shares the path prefix but returns a
     * single MoneyRet rather than a paged DepositRet.
     */
    @GET("deposit/details/money")
    Observable<Response<MoneyRet>> getDepositMoney();

    /**
     * 好友列表
     */
    @GET("user/{type}/friends")
    Observable<Response<FriendsRet>> getUserFriends(@Path("type") String type, @Query("page") int page, @Query("limit") int limit);

    /**
     * 分类
     */
    @GET("categorys")
    Observable<Response<CategoryRet>> getCategories(@Query("platformType") String platformType);

    /**
     * 查询搜索热词库接口
     */
    @GET("goodses/hotKeys")
    Observable<Response<ArrayList<String>>> getHotKeys();

    /**
     * 根据频道id查询商品列表
     */
    @GET("pddChannelGoodsPages")
    Observable<Response<GoodsRet>> getPddChannelGoodsPages(@Query("page") int page, @Query("type") String type, @Query("limit") int limit);

    /**
     * 消息列表
     */
    @GET("pushMsg/listPushMsg")
    Observable<Response<MsgRet>> listPushMsg(@Query("page") int page, @Query("limit") int limit);

    /**
     * 读取全部通知
     */
    @POST("pushMsg/readAll")
    Observable<Response<MsgRet>> readAllPushMsg();

    /**
     * Unlike most calls, the payload type is a List of NavigationRet beans for the given code, not
     * a single bean.
     */
    @GET("navigation/queryByCode")
    Observable<Response<List<NavigationRet>>> queryNavigationByCode(@Query("code") String code);

    /**
     * 商品
     */
    @GET("goodses")
    Observable<Response<GoodsRet>> getGoodses(@Query("page") int page, @Query("type") String type, @Query("order") String order,
                                        @Query("keyword") String keyword, @Query("category") String category, @Query("platformType") String platformType, @Query("limit") int limit);

    /**
     * 搜索返回热词
     */
    @GET("goodses/search")
    Observable<Response<ArrayList<String>>> searchGoodsByKeyword(@Query("keyword") String keyword);

    /**
     * 查询Banner接口
     */
    @GET("banners")
    Observable<Response<List<BannerRet>>> getBanners(@Query("type") String type);

    /**
     * 复制文案
     */
    @GET("copyWriter/searchByCode")
    Observable<Response<CopyWriterMaps>> searchByCode(@Query("code") String code);

    /**
     * 收益排行之全球收益排行
     */
    @GET("rank/globalRich")
    Observable<Response<EmployeeRichRet>> getGlobalRich(@Query("type") String type);

    /**
     * 收益排行之好友收益排行
     */
    @GET("rank/friendRich")
    Observable<Response<EmployeeRichRet>> getFriendRich(@Query("type") String type);

    /**
     * 收益排行之全球到账排行榜
     */
    @GET("rank/globalRichs")
    Observable<Response<EmployeeRichRet>> getGlobalRiches(@Query("type") String type, @Query("page") int page, @Query("limit") int limit);

    /**
     * 收益排行之好友到账排行榜
     */
    @GET("rank/friendRichs")
    Observable<Response<EmployeeRichRet>> getFriendRiches(@Query("type") String type, @Query("page") int page, @Query("limit") int limit);

    /**
     * 整点开奖记录、下一次整点开奖
     */
    @GET("rank/fullMarks")
    Observable<Response<DailyCollarRet>> getFullMarksRank(@Query("page") int page, @Query("limit") int limit);

    /**
     * 每日奖励之“今日待领取”
     */
    @GET("rank/willpowers")
    Observable<Response<DailyCollarRet>> getWillpowersRank(@Query("page") int page, @Query("limit") int limit);

    /**
     * 获取用户个人信息
     */
    @GET("user/getUserProfile")
    Observable<Response<UserInfoRet>> getUserProfile();

    /**
     * 获取未读消息个数
     */
    @GET("pushMsg/countUnRead")
    Observable<Response<String>> getUnreadCount();

    //校验商品编号是否可保存
    @FormUrlEncoded
    @POST("goodses/canSaveByGoodsNum")
    Observable<Response<JsonObject>> canSaveByGoodsNum(@Field("goodsNum") String tradeId,@Field("goodsTitle") String title);

    //提交订单编号
    @FormUrlEncoded
    @POST("order")
    Observable<Response<Boolean>> saveOrder(@Field("orderNum") String orderNum);

    /**
     * 订单列表
     */
    @GET("orders")
    Observable<Response<OrderListRet>> getOrders(@Query("type") String type, @Query("page") int page, @Query("limit") int limit);

    /**
     * 查询订单详情
     */
    @GET("order/{orderId}")
    Observable<Response<OrderRet>> getOrder(@Path("orderId") String orderId);

    //我的砍价
    @GET("actRedpacket/pages")
    Observable<Response<MyBargainGoodsRet>> getMyBargainPages(@Query("page") int page, @Query("limit") int limit);

    //砍价列表
    @GET("actRedpacketGoods/pages")
    Observable<Response<BargainGoodsRet>> getBargainGoodsPages(@Query("page") int page, @Query("limit") int limit);

    //初始化砍价活动
    @FormUrlEncoded
    @POST("actRedpacket/initActRepacket")
    Observable<Response<BargainDetailRet>> initActRedpacket(@Field("actRepacketGoodsId") String actRepacketGoodsId);

    //砍价
    @FormUrlEncoded
    @POST("actRedpacket/cutPrice")
    Observable<Response<BargainDetailRet>> cutPrice(@Field("actRedpacketId") String actRedpacketId);

    //兑换砍价红包
    @FormUrlEncoded
    @POST("actRedpacket/exchangeRedpacket")
    Observable<Response<BargainDetailRet>> exchangeRedpacket(@Field("actRedpacketId") String actRedpacketId);

    /**
     * 查询砍价红包
     */
    @GET("actRedpacket/findActRedpacket/{actRedpacketId}")
    Observable<Response<ActRedpacketIdRet>> findActRedpacket(@Path("actRedpacketId") String id);

    //查询是否有关联红包数据
    @GET("actRedpacket/checkActRedpacket")
    Observable<Response<String>> checkActRedpacket(@Query("actRedpacketId") String actRedpacketId);

    //优券列表
    @GET("actCoupon/pages")
    Observable<Response<RedBagListRet>> getRedBagPages(@Query("state") int completeState, @Query("page") int page, @Query("limit") int limit);

    //拼多多推广链接
    @GET("goodes/pddLink")
    Observable<Response<PinDuoDuoLinkRet>> getPddLink(@Query("cId") String cId, @Query("goodsId") String goodsId);



    final class ApiServiceDefaults {

        /**
         * Bit 4 (argument index 2) replaces the limit with 20. State and page are passed through
         * unchanged, so setting bit 1 or 2 has no effect.
         */
        @GET("actCoupon/pages")
        public static Observable getRedBagPages(ApiService apiService, int i, int i2, int i3, int i4, Object obj) {
            // Any non-null trailing argument aborts before a request is built; every helper below
            // starts with the same guard.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: actCouponList");
            }
            // Example: getRedBagPages(api, 0, 1, 99, 4, null) yields api.getRedBagPages(0, 1, 20),
            // while a mask of 0 keeps the 99.
            return apiService.getRedBagPages(i, i2, (i4 & 4) != 0 ? 20 : i3);
        }

        /**
         * Only bit 2 (the limit) is checked here; the page i is always sent as given.
         */
        @GET("profit/details")
        public static Observable getProfitDetails(ApiService apiService, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: profit_details");
            }
            // Example: mask 2 with page 3 calls getProfitDetails(3, 20); mask 0 or 1 leaves bit 2
            // clear and keeps i2.
            return apiService.getProfitDetails(i, (i3 & 2) != 0 ? 20 : i2);
        }

        /**
         * There are two defaults: bit 2 sets the limit to 20 and bit 4 sets the type filter to
         * "all". Bit 1 is never checked, so the page always passes through.
         */
        @GET("deposit/details")
        public static Observable getDepositDetails(ApiService apiService, int i, int i2, String str, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deposit_details");
            }
            // Example: mask 6 with page 1 gives getDepositDetails(1, 20, "all"). Mask 4 keeps the
            // caller's limit but still forces "all". Without bit 4, a null str is passed on, and
            // Retrofit omits a null @Query value from the URL.
            return apiService.getDepositDetails(i, (i3 & 2) != 0 ? 20 : i2, (i3 & 4) != 0 ? "all" : str);
        }

        /**
         * Bit 2 replaces the category id with an empty string, and bit 4 sets the limit to 20.
         */
        @GET("qingSouCate/pages")
        public static Observable getQingSouGoodsPages(ApiService apiService, int i, String str, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: qingSouPage");
            }
            // Example: mask 6 with page 2 gives getQingSouGoodsPages(2, "", 20). An empty cid is
            // still sent as an empty cid parameter, unlike a null one, which Retrofit leaves out.
            return apiService.getQingSouGoodsPages(i, (i3 & 2) != 0 ? "" : str, (i3 & 4) != 0 ? 20 : i2);
        }

        /**
         * Named searchGoods but delegates to getGoodses. Page and type have no mask bit and are
         * always passed through as given.
         */
        @GET("goodses")
        public static Observable searchGoods(ApiService apiService, int i, String str, String str2, String str3, String str4, String str5, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: goodses");
            }
            // Bits follow parameter order: 4 sets order to "-1", 8 sets keyword to "", 16 sets
            // category to "", 32 sets platformType to "1" and 64 sets limit to 20. Example: mask
            // 124 (4+8+16+32+64) with page 1 and type "x" calls getGoodses(1, "x", "-1", "", "",
            // "1", 20); mask 8 alone only blanks the keyword.
            return apiService.getGoodses(i, str, (i3 & 4) != 0 ? "-1" : str2, (i3 & 8) != 0 ? "" : str3, (i3 & 16) != 0 ? "" : str4, (i3 & 32) != 0 ? "1" : str5, (i3 & 64) != 0 ? 20 : i2);
        }

        /**
         * The friend type fills the {type} path segment and is never defaulted. Only bit 4 (limit
         * set to 20) applies.
         */
        @GET("user/{type}/friends")
        public static Observable getUserFriends(ApiService apiService, String str, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: user_friends");
            }
            // Example: getUserFriends(api, "t", 1, 0, 4, null) requests user/t/friends with page 1
            // and limit 20, ignoring the 0.
            return apiService.getUserFriends(str, i, (i3 & 4) != 0 ? 20 : i2);
        }

        /**
         * With a single argument, the mask starts at bit 1: when it is set, platformType becomes
         * "1".
         */
        @GET("categorys")
        public static Observable getCategories(ApiService apiService, String str, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: categorys");
            }
            // Example: mask 1 sends platformType=1 whatever str holds. Mask 0 sends str as given,
            // and a null str drops the parameter from the URL.
            return apiService.getCategories((i & 1) != 0 ? "1" : str);
        }

        /**
         * Named getPushMsgList but calls listPushMsg. Bit 2 sets the limit to 20, and the page
         * always passes through.
         */
        @GET("pushMsg/listPushMsg")
        public static Observable getPushMsgList(ApiService apiService, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: listPushMsg");
            }
            // Example: mask 2 with page 5 calls listPushMsg(5, 20).
            return apiService.listPushMsg(i, (i3 & 2) != 0 ? 20 : i2);
        }

        /**
         * Bit 2 replaces the channel type with an empty string, and bit 4 sets the limit to 20.
         */
        @GET("pddChannelGoodsPages")
        public static Observable getPddChannelGoodsPages(ApiService apiService, int i, String str, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: pddChannelGoodsPages");
            }
            // Example: mask 4 keeps the caller's type and only fixes the limit at 20; mask 6 sends
            // type "" as well.
            return apiService.getPddChannelGoodsPages(i, (i3 & 2) != 0 ? "" : str, (i3 & 4) != 0 ? 20 : i2);
        }

        /**
         * Ranking pages default to 10 rows, not the 20 used by most other helpers here. Bit 4
         * selects that default, while type and page always pass through.
         */
        @GET("rank/friendRichs")
        public static Observable getFriendRiches(ApiService apiService, String str, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: rank_friendRichs");
            }
            // Example: mask 4 with type "a" and page 2 calls getFriendRiches("a", 2, 10).
            return apiService.getFriendRiches(str, i, (i3 & 4) != 0 ? 10 : i2);
        }

        /**
         * Bit 2 sets the page size of the withdrawal log to 20.
         */
        @GET("encashment/logs")
        public static Observable getEncashLogs(ApiService apiService, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: encashment_logs");
            }
            // The page i is never defaulted, so callers always choose which page to fetch.
            return apiService.getEncashLogs(i, (i3 & 2) != 0 ? 20 : i2);
        }

        /**
         * Same shape as getFriendRiches but for the global ranking, with the same default of 10 on
         * bit 4.
         */
        @GET("rank/globalRichs")
        public static Observable getGlobalRiches(ApiService apiService, String str, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: rank_globalRichs");
            }
            // Example: mask 0 with limit 15 sends 15; mask 4 sends 10 instead.
            return apiService.getGlobalRiches(str, i, (i3 & 4) != 0 ? 10 : i2);
        }

        /**
         * Bit 2 sets the limit to 10, matching the other ranking helpers.
         */
        @GET("rank/fullMarks")
        public static Observable getFullMarksRank(ApiService apiService, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: rank_fullMarks");
            }
            // Example: mask 2 with page 1 calls getFullMarksRank(1, 10).
            return apiService.getFullMarksRank(i, (i3 & 2) != 0 ? 10 : i2);
        }

        /**
         * The order type and page always pass through; bit 4 sets the limit to 20.
         */
        @GET("orders")
        public static Observable getOrders(ApiService apiService, String str, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: orders");
            }
            // Example: mask 4 with type "t" and page 1 calls getOrders("t", 1, 20).
            return apiService.getOrders(str, i, (i3 & 4) != 0 ? 20 : i2);
        }

        /**
         * Same shape as getFullMarksRank: bit 2 sets the limit to 10.
         */
        @GET("rank/willpowers")
        public static Observable getWillpowersRank(ApiService apiService, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: rank_willpowers");
            }
            return apiService.getWillpowersRank(i, (i3 & 2) != 0 ? 10 : i2);
        }

        /**
         * Bit 2 sets the page size of the bargain goods list to 20.
         */
        @GET("actRedpacketGoods/pages")
        public static Observable getBargainGoodsPages(ApiService apiService, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bargainList");
            }
            return apiService.getBargainGoodsPages(i, (i3 & 2) != 0 ? 20 : i2);
        }

        /**
         * Bit 2 sets the page size of the caller's own bargain list to 20. With mask 0, the given
         * limit is sent unchanged, including zero or negative values.
         */
        @GET("actRedpacket/pages")
        public static Observable getMyBargainPages(ApiService apiService, int i, int i2, int i3, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: myBargainList");
            }
            return apiService.getMyBargainPages(i, (i3 & 2) != 0 ? 20 : i2);
        }
    }

}
