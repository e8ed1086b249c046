/*
 * A stand-in for the app's backend API server. The real backend can't be
 * reached, so this small server answers the app's API with data from
 * seed.json, held in memory, so the app can be run and tested.
 */
package xiaotemai.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    static final String API_PREFIX = "/v1.3.0/";
    static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    static final long MAX_CLOCK_SKEW_MILLIS = 10 * 60 * 1000L;
    static final long SMS_CODE_MILLIS = 5 * 60 * 1000L;
    static final String WX_CODE_PREFIX = "wx-code-";

    /** An API failure, answered as errcode/errmsg. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Handles one API path; returns the response's data (anything Gson can write). */
    interface Handler {
        Object handle(Request req);
    }

    /** A parsed API request. */
    static class Request {
        String method;
        String path;
        Map<String, String> query = Collections.emptyMap();
        Map<String, String> form = Collections.emptyMap();
        String token;
        String contentType = "";
        byte[] body = new byte[0];

        /** A query parameter, or else a form field, or "" when absent. */
        String param(String name) {
            String value = query.containsKey(name) ? query.get(name) : form.get(name);
            return value == null ? "" : value;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final JsonObject state;
    private final List<String> deviceIds = new ArrayList<>();
    private final Map<String, String> deviceTokens = new LinkedHashMap<>();
    private final Set<String> usedWxCodes = new HashSet<>();
    /** Accounts that passed the password check but have no WeChat yet, by device id, until they bind one. */
    private final Map<String, JsonObject> pendingWxBinds = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;

    private ApiServer() {
        state = loadSeed();
        on("GET start", this::start);
        on("POST addDeviceToken", this::addDeviceToken);
        on("GET navigation/queryByCode", this::navigationByCode);
        on("GET copyWriter/searchByCode", this::copyWriterByCode);
        on("GET banners", this::banners);
        on("POST user/login/sendSMS", this::sendSms);
        on("POST user/login/checkLoginMobile", this::checkLoginMobile);
        on("POST user/login/loginByMobilePass", this::loginByMobilePass);
        on("POST user/login/loginByMobileCode", this::loginByMobileCode);
        on("POST user/login/wxLogin", this::wxLogin);
        on("POST user/login/checkBindMobile", this::checkBindMobile);
        on("POST user/login/bindMobile", this::bindMobile);
        on("POST user/login/wxBind", this::wxBind);
        on("POST user/login/setPwd", this::setPwd);
        // settings and account security
        on("GET user/getUserProfile", this::userProfile);
        on("POST user/updateNickname", this::updateNickname);
        on("POST user/uploadHeadImg", this::uploadHeadImg);
        on("POST bindTaobaoAccount", this::bindTaobaoAccount);
        on("POST unbindTaobaoAccount", this::unbindTaobaoAccount);
        on("POST user/checkMobileByPassword", this::checkMobileByPassword);
        on("POST user/checkMobileByCode", this::checkMobileByCode);
        on("POST user/reBindMobile", this::bindMobile);
        on("GET checkVersion", this::checkVersion);
        // money: the 生钱 tab, money details, withdrawal, friends, ranks, the daily share
        on("GET encashment/account", this::encashAccount);
        on("GET user/myOwnMoney", this::myOwnMoney);
        on("POST user/receive", this::receiveGift);
        on("GET profit/details", this::profitDetails);
        on("GET deposit/details/money", this::depositMoney);
        on("GET deposit/details", this::depositDetails);
        on("GET encashment/logs", this::encashLogs);
        on("POST encashment", this::encash);
        on("POST aliPay/account", this::bindAliPay);
        on("GET user/gold/friends", this::friends);
        on("GET user/platinum/friends", this::friends);
        on("GET rank/globalRich", this::ranks);
        on("GET rank/globalRichs", this::ranks);
        on("GET rank/friendRich", this::ranks);
        on("GET rank/friendRichs", this::ranks);
        on("GET rank/willpowers", req -> page(ranked(state.getAsJsonArray("willpowers")), req));
        on("GET rank/fullMarks", req -> page(ranked(state.getAsJsonArray("fullMarks")), req));
        on("POST share/group/noDistinctGroup", this::shareGroup);
        // shopping: goods, search, goods detail, the 9.9 shop, PinDuoDuo
        on("GET goodses/hotKeys", this::hotKeys);
        on("GET categorys", this::categories);
        on("GET qingSouCate/category", this::qingSouCategories);
        on("GET qingSouCate/pages", this::qingSouGoods);
        on("GET goodses", this::goodses);
        on("GET goodses/search", this::goodsSuggestions);
        on("GET pddChannelGoodsPages", this::pddChannelGoods);
        on("GET goods/{id}", this::goodsDetail);
        on("GET share/goods/show", this::goodsShareShow);
        on("POST share/goods/noDistinctGroup", this::shareGoods);
        on("GET goodses/getTaokeHightClickUrl", this::taokeClickUrl);
        on("POST goodses/canSaveByGoodsNum", this::canSaveByGoodsNum);
        on("GET goodes/pddLink", this::pddLink);
        // bargains and red bags
        on("GET actRedpacketGoods/pages", this::bargainGoodsPage);
        on("GET actRedpacket/pages", this::bargainsPage);
        on("POST actRedpacket/initActRepacket", this::initBargain);
        on("POST actRedpacket/cutPrice", this::cutPrice);
        on("POST actRedpacket/exchangeRedpacket", this::exchangeRedBag);
        on("GET actRedpacket/checkActRedpacket", this::checkRedBag);
        on("GET actRedpacket/findActRedpacket/{id}", this::findRedBag);
        on("GET actCoupon/pages", this::redBagsPage);

        // orders and the clipboard
        on("POST order", this::saveOrder);
        on("GET orders", this::orders);
        on("GET order/{id}", this::order);
        on("POST taobao/cut", this::cutTaobaoText);

        // messages, the unread count, the script
        on("GET pushMsg/listPushMsg", this::listPushMsg);
        on("POST pushMsg/readAll", this::readAllPushMsg);
        on("GET pushMsg/countUnRead", this::countUnread);

    }

    public static ApiServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ApiServer server = new ApiServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        System.out.println(start(port).baseUrl());
    }

    public String baseUrl() {
        return rootUrl() + API_PREFIX;
    }

    public void stop() {
        http.stop(0);
    }

    /** The live in-memory data; changes show up in later responses. */
    public JsonObject state() {
        return state;
    }

    /** Push tokens uploaded by addDeviceToken, by device id. */
    public synchronized Map<String, String> deviceTokens() {
        return new LinkedHashMap<>(deviceTokens);
    }

    /** Device ids handed out by start. */
    public synchronized List<String> deviceIds() {
        return new ArrayList<>(deviceIds);
    }

    // ---- API paths ----

    private Object start(Request req) {
        JsonObject data = state.getAsJsonObject("start").deepCopy();
        String deviceId = req.param("deviceId");
        if (deviceId.isEmpty()) {
            deviceId = "d" + UUID.randomUUID().toString().replace("-", "");
            deviceIds.add(deviceId);
        }
        data.addProperty("deviceId", deviceId);
        JsonObject screen = data.getAsJsonObject("appScreen");
        if (screen != null) {
            screen.addProperty("imgUrl", absoluteUrl(screen.get("imgUrl").getAsString()));
        }
        return data;
    }

    private Object addDeviceToken(Request req) {
        deviceTokens.put(req.param("deviceId"), req.form.containsKey("token") ? req.form.get("token") : "");
        return "ok";
    }

    private Object navigationByCode(Request req) {
        JsonElement list = state.getAsJsonObject("navigations").get(req.param("code"));
        JsonArray items = list == null ? new JsonArray() : list.getAsJsonArray().deepCopy();
        for (JsonElement item : items) {
            JsonObject nav = item.getAsJsonObject();
            nav.addProperty("imgUrl", absoluteUrl(nav.get("imgUrl").getAsString()));
        }
        return items;
    }

    /** The texts (and pictures) a screen shows, by the screen's code: seed "copyWriters" holds key → value. */
    private Object copyWriterByCode(Request req) {
        JsonObject data = new JsonObject();
        data.addProperty("code", req.param("code"));
        JsonArray maps = new JsonArray();
        JsonObject texts = state.getAsJsonObject("copyWriters").getAsJsonObject(req.param("code"));
        for (Map.Entry<String, JsonElement> text : texts == null ? Collections.<Map.Entry<String, JsonElement>>emptySet() : texts.entrySet()) {
            JsonObject map = new JsonObject();
            map.addProperty("id", req.param("code") + "-" + (maps.size() + 1));
            map.addProperty("key", text.getKey());
            map.addProperty("value", absoluteUrl(text.getValue().getAsString()));
            map.addProperty("type", 0);
            maps.add(map);
        }
        data.add("copyWriterMaps", maps);
        return data;
    }

    private Object banners(Request req) {
        JsonElement list = state.getAsJsonObject("banners").get(req.param("type"));
        JsonArray items = list == null ? new JsonArray() : list.getAsJsonArray().deepCopy();
        for (JsonElement item : items) {
            item.getAsJsonObject().addProperty("img", absoluteUrl(item.getAsJsonObject().get("img").getAsString()));
        }
        return items;
    }

    /** Makes a six-digit code for the phone, valid for 5 minutes, and "sends" it by printing it. */
    private Object sendSms(Request req) {
        String phone = phoneParam(req);
        JsonObject sms = new JsonObject();
        sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        sms.addProperty("expires", System.currentTimeMillis() + SMS_CODE_MILLIS);
        smsCodes().add(phone, sms);
        System.out.println("SMS to " + phone + ": 验证码 " + sms.get("code").getAsString());
        return "";
    }

    private Object checkLoginMobile(Request req) {
        JsonObject user = userWith("phone", phoneParam(req));
        if (user == null) {
            throw new ApiError(60010, "该手机号未注册");
        }
        JsonObject data = new JsonObject();
        data.add("isSetPwd", user.get("isSetPwd"));
        return data;
    }

    /** A phone account without WeChat is answered 60013 and may then bind one from this device (wxBind without uid). */
    private Object loginByMobilePass(Request req) {
        JsonObject user = userWith("phone", phoneParam(req));
        if (user == null) {
            throw new ApiError(60010, "该手机号未注册");
        }
        if (!passwordIs(user, req.param("pass"))) {
            throw new ApiError(60011, "手机号或密码错误");
        }
        if (!user.has("wxUserProfile")) {
            pendingWxBinds.put(req.param("deviceId"), user);
            throw new ApiError(60013, "请先绑定微信");
        }
        return loggedIn(user);
    }

    /** Logs in by SMS code; a phone without an account gets a new one. */
    private Object loginByMobileCode(Request req) {
        String phone = checkSmsCode(req);
        JsonObject user = userWith("phone", phone);
        return loggedIn(user != null ? user : newUser(phone, null));
    }

    /** Logs in by WeChat auth code; a WeChat identity without an account gets a new one, without phone. */
    private Object wxLogin(Request req) {
        String openId = wxOpenId(req);
        JsonObject user = userWithOpenId(openId);
        return loggedIn(user != null ? user : newUser("", openId));
    }

    private Object checkBindMobile(Request req) {
        checkPhoneFree(requireUser(req), phoneParam(req));
        return "";
    }

    /** Binds the phone a code was sent to to the logged-in account (after WeChat login, or to change it). */
    private Object bindMobile(Request req) {
        JsonObject user = requireUser(req);
        String phone = checkSmsCode(req);
        checkPhoneFree(user, phone);
        user.addProperty("phone", phone);
        return shown(user);
    }

    /** Binds a WeChat to the logged-in account, or to the account that was answered 60013 on this device. */
    private Object wxBind(Request req) {
        JsonObject user = req.param("uid").isEmpty() ? pendingWxBinds.get(req.param("deviceId")) : requireUser(req);
        if (user == null) {
            throw new ApiError(40001, "请先登录");
        }
        String openId = wxOpenId(req);
        JsonObject owner = userWithOpenId(openId);
        if (owner != null && owner != user) {
            throw new ApiError(60005, "该微信已绑定其他手机帐号");
        }
        pendingWxBinds.values().remove(user);
        user.add("wxUserProfile", wxProfile(openId));
        return loggedIn(user);
    }

    /** Type 1 changes the password by the old one; the others by a code sent to the user's own phone. */
    private Object setPwd(Request req) {
        JsonObject user = requireUser(req);
        if ("1".equals(req.param("type")) ? !passwordIs(user, req.param("oldPassword"))
                : !checkSmsCode(req).equals(user.get("phone").getAsString())) {
            throw new ApiError(60003, "旧密码不正确");
        }
        if (req.param("password").isEmpty()) {
            throw new ApiError(40000, "参数错误");
        }
        user.addProperty("password", req.param("password"));
        user.addProperty("isSetPwd", 1);
        return shown(user);
    }

    // ---- helpers for handlers ----

    private void on(String methodAndPath, Handler handler) {
        handlers.put(methodAndPath, handler);
    }

    /** The seed user with the request's token; 40001 when there is none. */
    JsonObject requireUser(Request req) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (!req.token.isEmpty() && req.token.equals(user.getAsJsonObject().get("token").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new ApiError(40001, "请先登录");
    }

    /** The records of a top-level list that belong to the user. */
    private JsonArray mine(String list, JsonObject user) {
        JsonArray records = new JsonArray();
        for (JsonElement record : state.getAsJsonArray(list)) {
            if (record.getAsJsonObject().get("userId").getAsString().equals(user.get("userId").getAsString())) {
                records.add(record);
            }
        }
        return records;
    }

    /** The request's mobile, when it is 11 digits starting with 1. */
    private static String phoneParam(Request req) {
        String phone = req.param("mobile");
        if (!phone.matches("1[0-9]{10}")) {
            throw new ApiError(60001, "手机号不正确");
        }
        return phone;
    }

    /** Checks the request's code against the last one sent to its mobile; returns the mobile. */
    private String checkSmsCode(Request req) {
        String phone = phoneParam(req);
        JsonElement sms = smsCodes().get(phone);
        if (sms == null || !sms.getAsJsonObject().get("code").getAsString().equals(req.param("code"))) {
            throw new ApiError(60006, "验证码错误");
        }
        if (sms.getAsJsonObject().get("expires").getAsLong() < System.currentTimeMillis()) {
            throw new ApiError(60007, "验证码已过期");
        }
        return phone;
    }

    /** The codes sent by sendSMS, by phone: {code, expires}. */
    private JsonObject smsCodes() {
        return state.getAsJsonObject("smsCodes");
    }

    /** The WeChat identity a WeChat auth code stands for ("wx-code-" + openId); each code works once. */
    private String wxOpenId(Request req) {
        String code = req.param("code");
        if (!code.startsWith(WX_CODE_PREFIX) || code.length() == WX_CODE_PREFIX.length() || !usedWxCodes.add(code)) {
            throw new ApiError(60004, "微信授权失败，请重试");
        }
        return code.substring(WX_CODE_PREFIX.length());
    }

    private void checkPhoneFree(JsonObject user, String phone) {
        JsonObject owner = userWith("phone", phone);
        if (owner != null && owner != user) {
            throw new ApiError(60002, "该手机号已绑定其他微信");
        }
    }

    private JsonObject userWith(String field, String value) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            JsonElement found = user.getAsJsonObject().get(field);
            if (found != null && found.getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userWithOpenId(String openId) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            JsonObject wx = user.getAsJsonObject().getAsJsonObject("wxUserProfile");
            if (wx != null && wx.get("openId").getAsString().equals(openId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new account with a phone or a WeChat identity, no password. */
    private JsonObject newUser(String phone, String openId) {
        JsonArray users = state.getAsJsonArray("users");
        JsonObject user = new JsonObject();
        user.addProperty("token", "");
        user.addProperty("userId", String.valueOf(10001 + users.size()));
        user.addProperty("nickName", openId == null ? "用户" + phone.substring(7) : "微信用户");
        user.addProperty("phone", phone);
        user.addProperty("headImg", "/static/head.png");
        user.addProperty("isSetPwd", 0);
        user.addProperty("isNew", 1);
        if (openId != null) {
            user.add("wxUserProfile", wxProfile(openId));
        }
        users.add(user);
        return user;
    }

    private static JsonObject wxProfile(String openId) {
        JsonObject wx = new JsonObject();
        wx.addProperty("nickname", "微信用户");
        wx.addProperty("openId", openId);
        wx.addProperty("unionId", "union-" + openId);
        return wx;
    }

    /** Issues the account a new login token; answers the account as the app sees it. */
    private JsonObject loggedIn(JsonObject user) {
        user.addProperty("token", "t" + UUID.randomUUID().toString().replace("-", ""));
        return shown(user);
    }

    /** The account as the app reads it (UserInfoRet): without its password hash, the head image's URL on this server. */
    private JsonObject shown(JsonObject user) {
        JsonObject data = user.deepCopy();
        data.remove("password");
        if (user.has("headImg")) {
            data.addProperty("headImg", absoluteUrl(user.get("headImg").getAsString()));
        }
        return data;
    }

    /** The page the request asks for (page from 1, limit) of a list: records, total, size, current and pages. */
    static JsonObject page(JsonArray all, Request req) {
        int page = Integer.parseInt(req.param("page"));
        int limit = Integer.parseInt(req.param("limit"));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            records.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        data.addProperty("total", all.size());
        data.addProperty("size", limit);
        data.addProperty("current", page);
        data.addProperty("pages", (all.size() + limit - 1) / limit);
        return data;
    }

    private static boolean passwordIs(JsonObject user, String md5) {
        return user.has("password") && user.get("password").getAsString().equals(md5);
    }

    /** Turns a path like "/static/ad.png" into a URL on this server. */
    String absoluteUrl(String pathOrUrl) {
        return pathOrUrl.startsWith("/") ? rootUrl() + pathOrUrl : pathOrUrl;
    }

    private String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(API_PREFIX)) {
                serveApi(ex, path.substring(API_PREFIX.length()));
            } else if (uploads.containsKey(path)) {
                send(ex, URLConnection.guessContentTypeFromName(path), uploads.get(path));
                System.out.println(ex.getRequestMethod() + " " + path + " upload");
            } else if (path.startsWith("/static/") && path.endsWith(".png")) {
                boolean ad = path.equals("/static/ad.png");
                send(ex, "image/png", png(ad ? 360 : 48, ad ? 640 : 48, ad ? new Color(0xE8, 0x3A, 0x3A) : imageColor(path)));
                System.out.println(ex.getRequestMethod() + " " + path + " png");
            } else if (path.equals(SCRIPT_PATH)) {
                try (InputStream script = ApiServer.class.getResourceAsStream(SCRIPT_PATH)) {
                    send(ex, "application/javascript", readAll(script));
                }
                System.out.println(ex.getRequestMethod() + " " + path + " script");
            } else {
                ex.sendResponseHeaders(404, -1);
                System.out.println(ex.getRequestMethod() + " " + path + " 404");
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        int code = 0;
        String msg = "";
        JsonElement data = null;
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            req.path = path;
            req.query = parseForm(ex.getRequestURI().getRawQuery(), 40004, "签名错误");
            checkSign(path, req.query);
            String token = ex.getRequestHeaders().getFirst("token");
            req.token = token == null ? "" : token;
            if ("POST".equals(req.method)) {
                req.body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                req.contentType = type == null ? "" : type;
                if (!req.contentType.startsWith("multipart/")) {
                    req.form = parseForm(new String(req.body, StandardCharsets.UTF_8), 40000, "参数错误");
                }
            }
            Handler handler = handlers.get(req.method + " " + path);
            for (Map.Entry<String, Handler> entry : handlers.entrySet()) { // paths with ids in them, registered as {name}
                if (handler == null && (req.method + " " + path).matches(entry.getKey().replaceAll("\\{\\w+}", "[^/]+"))) {
                    handler = entry.getValue();
                }
            }
            if (handler == null) {
                throw new ApiError(404, "接口不存在");
            }
            synchronized (this) {
                data = gson.toJsonTree(handler.handle(req));
            }
        } catch (ApiError e) {
            code = e.code;
            msg = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            msg = "服务器错误";
        }
        JsonObject body = new JsonObject();
        if (code == 0) {
            body.add("data", data); // an error has none: Gson cannot read a null data into a JsonObject (canSaveByGoodsNum)
        }
        body.addProperty("errcode", code);
        body.addProperty("errmsg", msg);
        body.addProperty("success", code == 0);
        body.addProperty("serverTime", System.currentTimeMillis());
        send(ex, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        System.out.println(ex.getRequestMethod() + " " + path + " " + code);
    }

    /**
     * Checks the hash the app's signing interceptor appends: md5 (lowercase hex) of
     * secret + "v1.3.0" + encoded path after "v1.3.0/" + the URL-encoded first value of
     * every other query parameter, in order of first appearance. Also rejects a
     * request time more than 10 minutes off the server clock.
     */
    static void checkSign(String path, Map<String, String> query) {
        StringBuilder text = new StringBuilder(SIGN_SECRET).append("v1.3.0").append(path);
        try {
            for (Map.Entry<String, String> param : query.entrySet()) {
                if (!param.getKey().equals("hash")) {
                    text.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ApiError signError = new ApiError(40004, "签名错误");
        if (!md5(text.toString()).equals(query.get("hash"))) {
            throw signError;
        }
        try {
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(query.get("time"))) > MAX_CLOCK_SKEW_MILLIS) {
                throw signError;
            }
        } catch (NumberFormatException e) {
            throw signError;
        }
    }

    /** Parses a=1&b=2 (query string or form body), keeping the first value of each name in order. */
    static Map<String, String> parseForm(String raw, int errCode, String errMsg) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!values.containsKey(name)) {
                    values.put(name, value);
                }
            }
        } catch (IllegalArgumentException | IOException e) {
            throw new ApiError(errCode, errMsg);
        }
        return values;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each image its own colour, in the order they are first asked for, so that neighbours differ. */
    private final Map<String, Color> imageColors = new HashMap<>();

    private synchronized Color imageColor(String path) {
        return imageColors.computeIfAbsent(path, p -> Color.getHSBColor(imageColors.size() * 0.618034f % 1, 0.5f, 0.95f));
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject loadSeed() {
        InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json not found on the classpath");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- settings and account security: profile, nickname, head image, Taobao, phone, password, WeChat, version ----

    /** Uploaded files by path, served back as they came. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    private Object userProfile(Request req) {
        return shown(requireUser(req));
    }

    private Object updateNickname(Request req) {
        requireUser(req).addProperty("nickName", req.param("nickname"));
        return "ok";
    }

    /** Keeps the multipart part "file" as the user's head image; answers its URL. */
    private Object uploadHeadImg(Request req) {
        JsonObject user = requireUser(req);
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + req.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"file\"; filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part);
            if (headerEnd > 0 && name.find() && name.start() < headerEnd) {
                String path = "/static/upload/" + user.get("userId").getAsString() + "-" + (uploads.size() + 1)
                        + (name.group(1) == null ? "" : name.group(1));
                uploads.put(path, part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                user.addProperty("headImg", path);
                return absoluteUrl(path);
            }
        }
        throw new ApiError(40000, "参数错误");
    }

    private Object bindTaobaoAccount(Request req) {
        JsonObject taobao = new JsonObject();
        for (String name : new String[]{"nick", "ava", "openId", "openSid"}) {
            taobao.addProperty(name, req.param(name));
        }
        requireUser(req).add("taobao", taobao);
        return "ok";
    }

    private Object unbindTaobaoAccount(Request req) {
        requireUser(req).remove("taobao");
        return "ok";
    }

    private Object checkMobileByPassword(Request req) {
        JsonObject user = requireUser(req);
        if (!user.get("phone").getAsString().equals(req.param("mobile")) || !passwordIs(user, req.param("password"))) {
            throw new ApiError(60003, "手机号或密码错误");
        }
        return "ok";
    }

    private Object checkMobileByCode(Request req) {
        JsonObject user = requireUser(req);
        if (!user.get("phone").getAsString().equals(req.param("mobile"))) {
            throw new ApiError(60003, "手机号不正确");
        }
        checkSmsCode(req);
        return "ok";
    }

    private Object checkVersion(Request req) {
        return state.getAsJsonObject("start").get("update");
    }

    // ---- money: the 生钱 tab, money details, withdrawal, friends, ranks, the daily share ----

    /** The user's Alipay account and what may be withdrawn; 57502 while no account is bound. */
    private Object encashAccount(Request req) {
        JsonObject user = requireUser(req);
        JsonObject alipay = user.getAsJsonObject("aliPayAccount");
        if (alipay == null) {
            throw new ApiError(57502, "请先绑定支付宝帐号");
        }
        JsonObject data = state.getAsJsonObject("encash").deepCopy();
        data.add("aliPayName", alipay.get("name"));
        data.add("aliPayAccount", alipay.get("account"));
        data.addProperty("usableMoney", user.has("usableMoney") ? user.get("usableMoney").getAsDouble() : 0);
        return data;
    }

    /** The 生钱 tab's figures: the user's rate and daily earnings, the sums of its profits and deposits, what may be withdrawn. */
    private Object myOwnMoney(Request req) {
        JsonObject user = requireUser(req);
        JsonObject deposits = depositSums(user);
        JsonObject data = new JsonObject();
        for (String name : new String[]{"annualRate", "todayMoney", "yesterdayMoney"}) {
            data.addProperty(name, user.has(name) ? user.get(name).getAsDouble() : 0);
        }
        data.addProperty("cumulationMoney", cumulation(user));
        data.addProperty("saveMoney", deposits.get("totalMoney").getAsDouble());
        data.addProperty("goldMoney", deposits.get("goldMoney").getAsDouble());
        data.addProperty("platinumMoney", deposits.get("platinumMoney").getAsDouble());
        data.addProperty("drawCrash", usable(user));
        return data;
    }

    /** The new user's gift, once: 57001 for a user who is not new or has had it. */
    private Object receiveGift(Request req) {
        JsonObject user = requireUser(req);
        if (!user.has("isNew") || user.get("isNew").getAsInt() != 1 || user.has("giftReceived")) {
            throw new ApiError(57001, "新人红包已领取");
        }
        user.addProperty("giftReceived", true);
        return "ok";
    }

    /** The user's profits, the latest first, and their sum. */
    private Object profitDetails(Request req) {
        JsonObject user = requireUser(req);
        JsonObject data = page(highestFirst(mine("profits", user), "createTime"), req);
        data.addProperty("cumulationMoney", cumulation(user));
        return data;
    }

    private Object depositMoney(Request req) {
        return depositSums(requireUser(req));
    }

    /** The user's deposit records, the latest first, all or of one kind (gold: types 3/4, platinum: 5/6; odd types are paid in). */
    private Object depositDetails(Request req) {
        JsonArray kind = new JsonArray();
        for (JsonElement record : mine("deposits", requireUser(req))) {
            if (req.param("type").equals("all") || req.param("type").equals(depositKind(record))) {
                kind.add(record);
            }
        }
        return page(highestFirst(kind, "createTime"), req);
    }

    /** The user's withdrawals, the latest first, with the hours a withdrawal takes and the usable balance. */
    private Object encashLogs(Request req) {
        JsonObject user = requireUser(req);
        JsonObject data = page(highestFirst(mine("encashments", user), "createTime"), req);
        data.addProperty("time", state.getAsJsonObject("encash").get("arrivalHours").getAsString());
        data.addProperty("usableMoney", usable(user));
        return data;
    }

    /** A withdrawal to the bound Alipay account: at least the lowest amount, at most the usable balance, which it lowers. */
    private Object encash(Request req) {
        JsonObject user = requireUser(req);
        encashAccount(req); // 57502 without an Alipay account
        double money;
        try {
            money = Double.parseDouble(req.param("money"));
        } catch (NumberFormatException e) {
            throw new ApiError(40000, "参数错误");
        }
        JsonObject encash = state.getAsJsonObject("encash");
        if (money < encash.get("lowestMoney").getAsDouble()) {
            throw new ApiError(57503, "提现金额不能低于" + encash.get("lowestMoney").getAsString() + "元");
        }
        if (money > usable(user)) {
            throw new ApiError(57504, "可提现余额不足");
        }
        user.addProperty("usableMoney", Math.round((usable(user) - money) * 100) / 100.0);
        JsonObject log = new JsonObject();
        log.addProperty("userId", user.get("userId").getAsString());
        log.addProperty("status", 1);
        log.addProperty("money", String.format("%.2f", money));
        log.addProperty("reason", "");
        log.addProperty("createTime", System.currentTimeMillis());
        log.addProperty("updateTime", System.currentTimeMillis());
        state.getAsJsonArray("encashments").add(log);
        return true;
    }

    /** Binds the Alipay account (name, account) with a code sent to the user's own phone. */
    private Object bindAliPay(Request req) {
        JsonObject user = requireUser(req);
        if (!user.get("phone").getAsString().equals(req.param("phone"))) {
            throw new ApiError(60003, "手机号不正确");
        }
        req.form.put("mobile", req.param("phone"));
        checkSmsCode(req);
        if (req.param("name").isEmpty() || req.param("account").isEmpty()) {
            throw new ApiError(40000, "参数错误");
        }
        JsonObject alipay = new JsonObject();
        alipay.addProperty("name", req.param("name"));
        alipay.addProperty("account", req.param("account"));
        user.add("aliPayAccount", alipay);
        return "ok";
    }

    /** Gold friends are the ones the user invited, platinum friends the ones they invited in turn. */
    private Object friends(Request req) {
        JsonObject user = requireUser(req);
        return page(shownMembers(req.path.contains("/gold/") ? goldFriends(user) : platinumFriends(user)), req);
    }

    /** The rich list of every member or of the user's gold friends (55001 without any), by the money they hold. */
    private Object ranks(Request req) {
        JsonObject user = requireUser(req);
        JsonArray members = req.path.startsWith("rank/friend") ? goldFriends(user) : state.getAsJsonArray("members");
        if (members.size() == 0) {
            throw new ApiError(55001, "还没有好友上榜");
        }
        if (!req.path.endsWith("s")) {
            req.query.put("page", "1");
            req.query.put("limit", "10");
        }
        JsonObject data = page(ranked(highestFirst(members, "totalMoney")), req);
        data.addProperty("friendCount", String.valueOf(goldFriends(user).size()));
        JsonObject deposits = depositSums(user);
        data.addProperty("friendSave", String.valueOf(deposits.get("goldMoney").getAsDouble() + deposits.get("platinumMoney").getAsDouble()));
        data.addProperty("timeScope", state.get("rankTimeScope").getAsString());
        return data;
    }

    /** Reports a share of the daily activity: counts it and answers the reward, or 58001 once the activity has ended. */
    private Object shareGroup(Request req) {
        JsonObject user = requireUser(req);
        JsonObject share = state.getAsJsonObject("everyDayShare");
        if (java.time.LocalDateTime.now().isAfter(java.time.LocalDateTime.parse(share.get("endTime").getAsString().replace(' ', 'T')))) {
            throw new ApiError(58001, "活动已结束");
        }
        JsonObject counts = share.getAsJsonObject("shares");
        String id = user.get("userId").getAsString();
        counts.addProperty(id, counts.has(id) ? counts.get(id).getAsInt() + 1 : 1);
        JsonObject data = new JsonObject();
        data.addProperty("sameGroup", false);
        data.addProperty("shareNum", counts.get(id).getAsInt());
        data.add("money", share.get("money"));
        return data;
    }

    private static String depositKind(JsonElement record) {
        int type = record.getAsJsonObject().get("type").getAsInt();
        return type == 3 || type == 4 ? "gold" : type == 5 || type == 6 ? "platinum" : "shopping";
    }

    /** The user's deposits by kind and in all (paid in less paid out). */
    private JsonObject depositSums(JsonObject user) {
        Map<String, Double> sums = new HashMap<>();
        for (JsonElement record : mine("deposits", user)) {
            double money = record.getAsJsonObject().get("money").getAsDouble();
            sums.merge(depositKind(record), record.getAsJsonObject().get("type").getAsInt() % 2 == 1 ? money : -money, Double::sum);
        }
        JsonObject data = new JsonObject();
        double total = 0;
        for (String kind : new String[]{"shopping", "gold", "platinum"}) {
            double sum = Math.round(sums.getOrDefault(kind, 0.0) * 100) / 100.0;
            data.addProperty(kind + "Money", sum);
            total += sum;
        }
        data.addProperty("totalMoney", Math.round(total * 100) / 100.0);
        return data;
    }

    private double cumulation(JsonObject user) {
        double sum = 0;
        for (JsonElement record : mine("profits", user)) {
            sum += record.getAsJsonObject().get("money").getAsDouble();
        }
        return Math.round(sum * 100) / 100.0;
    }

    private static double usable(JsonObject user) {
        return user.has("usableMoney") ? user.get("usableMoney").getAsDouble() : 0;
    }

    private JsonArray goldFriends(JsonObject user) {
        JsonArray friends = new JsonArray();
        for (JsonElement member : state.getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("inviterId").getAsString().equals(user.get("userId").getAsString())) {
                friends.add(member);
            }
        }
        return friends;
    }

    private JsonArray platinumFriends(JsonObject user) {
        JsonArray friends = new JsonArray();
        for (JsonElement gold : goldFriends(user)) {
            friends.addAll(goldFriends(gold.getAsJsonObject()));
        }
        return friends;
    }

    /** Members as the app shows them: the head image's URL on this server. */
    private JsonArray shownMembers(JsonArray members) {
        JsonArray shown = new JsonArray();
        for (JsonElement member : members) {
            JsonObject copy = member.getAsJsonObject().deepCopy();
            copy.addProperty("headImg", absoluteUrl(copy.get("headImg").getAsString()));
            shown.add(copy);
        }
        return shown;
    }

    /** The list, the highest first by a number field. */
    private static JsonArray highestFirst(JsonArray list, String field) {
        List<JsonElement> items = new ArrayList<>();
        list.forEach(items::add);
        items.sort((a, b) -> Double.compare(b.getAsJsonObject().get(field).getAsDouble(), a.getAsJsonObject().get(field).getAsDouble()));
        JsonArray sorted = new JsonArray();
        items.forEach(sorted::add);
        return sorted;
    }

    /** A list numbered by its order (rank from 1). */
    private JsonArray ranked(JsonArray list) {
        JsonArray ranked = shownMembers(list);
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).getAsJsonObject().addProperty("rank", i + 1);
        }
        return ranked;
    }

    // ---- shopping: goods, search, goods detail, the 9.9 shop, PinDuoDuo ----

    private Object hotKeys(Request req) {
        return state.get("hotKeys");
    }

    /** The goods categories of a platform (1 Taobao, 2 PinDuoDuo). */
    private Object categories(Request req) {
        JsonObject data = new JsonObject();
        JsonElement records = state.getAsJsonObject("categories").get(req.param("platformType"));
        data.add("records", records == null ? new JsonArray() : records);
        return data;
    }

    /** The categories of the 9.9 shop, as a bare list. */
    private Object qingSouCategories(Request req) {
        return state.get("qingSouCategories");
    }

    /** One page of a 9.9 category's goods. */
    private Object qingSouGoods(Request req) {
        JsonElement goods = state.getAsJsonObject("qingSouGoods").get(req.param("cid"));
        return page(goods == null ? new JsonArray() : goods.getAsJsonArray(), req);
    }

    /** A page of goods: of the platform asked (any for none), in the category (any for none), with the keyword in the title, sorted by type and order. */
    private Object goodses(Request req) {
        List<JsonObject> found = goodsWhere(goods ->
                (req.param("platformType").isEmpty() || req.param("platformType").equals(goods.get("platformType").getAsString()))
                && (req.param("category").isEmpty() || holds(goods.getAsJsonArray("cids"), req.param("category")))
                && goods.get("title").getAsString().contains(req.param("keyword")));
        // 综合 keeps the server's own order; 销量, 价格 (after the coupon) and 券额 sort by their field
        String field = "sale".equals(req.param("type")) ? "sale" : "price".equals(req.param("type")) ? "costPrice"
                : "ticket".equals(req.param("type")) ? "couponPrice" : null;
        if (field != null) {
            found.sort((a, b) -> Double.compare(a.get(field).getAsDouble(), b.get(field).getAsDouble()));
            if ("desc".equals(req.param("order"))) {
                Collections.reverse(found);
            }
        }
        return page(shownGoods(found), req);
    }

    /** Words for a keyword being typed: the hot words and goods titles that hold it, ten at most. */
    private Object goodsSuggestions(Request req) {
        List<String> words = new ArrayList<>();
        List<JsonElement> candidates = new ArrayList<>();
        state.getAsJsonArray("hotKeys").forEach(candidates::add);
        state.getAsJsonArray("goods").forEach(goods -> candidates.add(goods.getAsJsonObject().get("title")));
        for (JsonElement word : candidates) {
            if (!req.param("keyword").isEmpty() && word.getAsString().contains(req.param("keyword"))
                    && !words.contains(word.getAsString()) && words.size() < 10) {
                words.add(word.getAsString());
            }
        }
        return words;
    }

    /** A page of a PinDuoDuo channel's goods (channel type 0 1.9包邮, 1 今日爆款, 2 品牌清仓). */
    private Object pddChannelGoods(Request req) {
        return page(shownGoods(goodsWhere(goods -> goods.has("channels") && holds(goods.getAsJsonArray("channels"), req.param("type")))), req);
    }

    /** The goods of the path goods/{goodsId}: its picture, coupon and detail pictures. */
    private Object goodsDetail(Request req) {
        JsonObject goods = goodsWith("goodsId", req.path.substring("goods/".length()));
        if (goods == null) {
            throw new ApiError(40000, "商品不存在");
        }
        JsonObject detail = new JsonObject();
        detail.add("numIid", goods.get("numIid"));
        detail.addProperty("image", absoluteUrl(goods.get("image").getAsString()));
        detail.addProperty("couponPrice", goods.get("couponPrice").getAsDouble());
        detail.add("couponStart", goods.get("couponStart"));
        detail.add("couponEnd", goods.get("couponEnd"));
        JsonArray pictures = new JsonArray();
        for (JsonElement item : goods.has("details") ? goods.getAsJsonArray("details") : new JsonArray()) {
            JsonObject picture = item.getAsJsonObject().deepCopy();
            picture.addProperty("detaiMsg", absoluteUrl(picture.remove("img").getAsString()));
            pictures.add(picture);
        }
        detail.add("goodsDetailDtos", pictures);
        return detail;
    }

    /** Which share text the goods detail shows: 1 while the user's goods shares are still rewarded (the first share_num), else 2. */
    private Object goodsShareShow(Request req) {
        JsonObject show = new JsonObject();
        show.addProperty("copyWriter", goodsShares(requireUser(req)) < rewardedGoodsShares() ? 1 : 2);
        return show;
    }

    /** Counts a goods share the user made; answers how many the user has made. */
    private Object shareGoods(Request req) {
        JsonObject user = requireUser(req);
        int shares = goodsShares(user) + 1;
        state.getAsJsonObject("goodsShares").addProperty(user.get("userId").getAsString(), shares);
        JsonObject data = new JsonObject();
        data.addProperty("sameGroup", false);
        data.addProperty("shareNum", shares);
        return data;
    }

    /** The taoke coupon link of a Taobao goods held with a coupon; none (the app opens the item) for others. */
    private Object taokeClickUrl(Request req) {
        JsonObject goods = goodsWith("numIid", req.param("goodsId"));
        JsonObject data = new JsonObject();
        if (goods != null && goods.get("platformType").getAsInt() == 1 && goods.get("couponPrice").getAsDouble() > 0) {
            data.addProperty("coupon_click_url", "https://uland.taobao.com/coupon/edetail?itemId=" + goods.get("numIid").getAsString()
                    + "&pid=" + state.getAsJsonObject("start").getAsJsonObject("taoke").get("pid").getAsString());
        }
        return data;
    }

    /** A Taobao goods (by its item id) can be saved when the server holds it; else 130001. */
    private Object canSaveByGoodsNum(Request req) {
        JsonObject goods = goodsWith("numIid", req.param("goodsNum"));
        if (goods == null || goods.get("platformType").getAsInt() != 1) {
            throw new ApiError(130001, "该商品不可存入");
        }
        return shownGoods(Collections.singletonList(goods)).get(0);
    }

    /** The promotion links of a PinDuoDuo goods held (by its goods id, or a bargain goods' goodsNum): the mobile page and the WeChat mini program's page. */
    private Object pddLink(Request req) {
        String id = req.param("goodsId");
        JsonObject goods = goodsWith("numIid", id);
        boolean held = goods != null && goods.get("platformType").getAsInt() == 2;
        for (JsonElement bargainGoods : state.getAsJsonArray("bargainGoods")) {
            held |= bargainGoods.getAsJsonObject().get("goodsNum").getAsString().equals(id) && bargainGoods.getAsJsonObject().get("goodsStore").getAsInt() == 2;
        }
        if (!held) {
            throw new ApiError(40000, "商品不存在");
        }
        JsonObject link = new JsonObject();
        link.addProperty("url", "https://mobile.yangkeduo.com/goods.html?goods_id=" + id);
        link.addProperty("mobileUrl", "https://mobile.yangkeduo.com/goods.html?goods_id=" + id);
        link.addProperty("shortUrl", "https://p.pinduoduo.com/g" + id);
        link.addProperty("mobileShortUrl", "https://p.pinduoduo.com/g" + id);
        link.addProperty("weAppWebViewUrl", "https://mobile.yangkeduo.com/app.html?launch_wx=1&goods_id=" + id);
        link.addProperty("weAppWebViewShortUrl", "https://p.pinduoduo.com/w" + id);
        return link;
    }

    private JsonObject goodsWith(String field, String value) {
        List<JsonObject> found = goodsWhere(goods -> goods.get(field).getAsString().equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JsonObject> goodsWhere(java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement goods : state.getAsJsonArray("goods")) {
            if (test.test(goods.getAsJsonObject())) {
                found.add(goods.getAsJsonObject());
            }
        }
        return found;
    }

    /** Goods as the lists show them, their pictures on this server. */
    private JsonArray shownGoods(List<JsonObject> goods) {
        JsonArray shown = new JsonArray();
        for (JsonObject item : goods) {
            JsonObject copy = item.deepCopy();
            copy.addProperty("image", absoluteUrl(item.get("image").getAsString()));
            shown.add(copy);
        }
        return shown;
    }

    private static boolean holds(JsonArray list, String value) {
        for (JsonElement item : list) {
            if (item.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private int goodsShares(JsonObject user) {
        JsonElement shares = state.getAsJsonObject("goodsShares").get(user.get("userId").getAsString());
        return shares == null ? 0 : shares.getAsInt();
    }

    private int rewardedGoodsShares() {
        return Integer.parseInt(state.getAsJsonObject("copyWriters").getAsJsonObject("goodsDetail").get("share_num").getAsString());
    }

    // ---- bargains and red bags ----

    static final String[] BARGAIN_STATES = {"砍价中", "砍价已过期", "待使用", "待发货", "已返现", "返现已过期", "商品已过期", "商品已下架", "返现失败"};
    static final String[] RED_BAG_STATES = {"立即使用", "已使用", "已过期"};

    private Object bargainGoodsPage(Request req) {
        JsonArray goods = state.getAsJsonArray("bargainGoods").deepCopy();
        for (JsonElement item : goods) {
            item.getAsJsonObject().addProperty("pictUrl", absoluteUrl(item.getAsJsonObject().get("pictUrl").getAsString()));
        }
        return page(goods, req);
    }

    /** The user's bargains, each as the detail shows it. */
    private Object bargainsPage(Request req) {
        JsonArray mine = new JsonArray();
        for (JsonElement bargain : mine("bargains", requireUser(req))) {
            mine.add(bargainShown(bargain.getAsJsonObject()));
        }
        return page(mine, req);
    }

    /** The user's bargain for the goods; the first visit starts one and answers the dialog that offers the first cut. */
    private Object initBargain(Request req) {
        JsonObject user = requireUser(req);
        JsonObject goods = withId(state.getAsJsonArray("bargainGoods"), req.param("actRepacketGoodsId"));
        if (goods == null) {
            throw new ApiError(70000, "砍价商品不存在");
        }
        for (JsonElement bargain : state.getAsJsonArray("bargains")) {
            JsonObject mine = bargain.getAsJsonObject();
            if (mine.get("userId").equals(user.get("userId")) && mine.get("actRedpacketGoodsId").equals(goods.get("id"))) {
                return bargainShown(mine);
            }
        }
        JsonObject bargain = new JsonObject();
        bargain.add("userId", user.get("userId"));
        bargain.addProperty("id", "a" + (state.getAsJsonArray("bargains").size() + 1));
        bargain.add("actRedpacketGoodsId", goods.get("id"));
        bargain.addProperty("state", 0);
        bargain.addProperty("startTime", System.currentTimeMillis());
        bargain.addProperty("currCutNum", 0);
        bargain.addProperty("currCutPrice", "0.00");
        bargain.add("logs", new JsonArray());
        state.getAsJsonArray("bargains").add(bargain);
        JsonObject data = bargainShown(bargain);
        data.add("cutDialog", cutDialog("砍价开始", "最高可得" + goods.get("redPrice").getAsString() + "元现金红包", "砍一刀", "cut"));
        return data;
    }

    /** Cuts what is left by a drawn amount (the last cut allowed takes all of it), logs and counts the cut. */
    private Object cutPrice(Request req) {
        JsonObject user = requireUser(req);
        JsonObject bargain = userBargain(user, req.param("actRedpacketId"));
        JsonObject goods = withId(state.getAsJsonArray("bargainGoods"), bargain.get("actRedpacketGoodsId").getAsString());
        if (bargainShown(bargain).get("state").getAsInt() != 0) {
            throw new ApiError(70002, "砍价已结束");
        }
        BigDecimal left = leftToCut(bargain, goods);
        int cuts = bargain.get("currCutNum").getAsInt();
        if (left.signum() <= 0 || cuts >= goods.get("joinUserToplimit").getAsInt()) {
            throw new ApiError(70003, "已经砍到底了，快去兑换红包吧");
        }
        BigDecimal cut = cuts + 1 >= goods.get("joinUserToplimit").getAsInt() ? left
                : left.multiply(BigDecimal.valueOf(0.2 + random.nextDouble() * 0.4)).setScale(2, RoundingMode.DOWN).max(new BigDecimal("0.01"));
        JsonObject log = new JsonObject();
        log.addProperty("id", bargain.get("id").getAsString() + "-" + (cuts + 1));
        log.addProperty("cutPrice", cut.doubleValue());
        log.addProperty("optTime", System.currentTimeMillis());
        log.add("joinUserId", user.get("userId"));
        log.add("headImg", user.get("headImg"));
        log.add("name", user.get("nickName"));
        log.addProperty("docTxt", "砍了一刀");
        bargain.getAsJsonArray("logs").add(log);
        bargain.addProperty("currCutNum", cuts + 1);
        bargain.addProperty("currCutPrice", new BigDecimal(bargain.get("currCutPrice").getAsString()).add(cut).setScale(2).toPlainString());
        goods.addProperty("allJoinUserTotal", goods.get("allJoinUserTotal").getAsInt() + 1);
        boolean all = leftToCut(bargain, goods).signum() == 0;
        JsonObject data = bargainShown(bargain);
        data.add("cutDialog", cutDialog("砍价成功", "砍掉" + cut.toPlainString() + "元", all ? "兑换红包" : "分享给好友继续砍", all ? "exchange" : "share"));
        return data;
    }

    /** Ends the bargain: what was cut becomes an unused red bag. */
    private Object exchangeRedBag(Request req) {
        JsonObject user = requireUser(req);
        JsonObject bargain = userBargain(user, req.param("actRedpacketId"));
        if (bargainShown(bargain).get("state").getAsInt() > 1) {
            throw new ApiError(70004, "红包已兑换");
        }
        if (new BigDecimal(bargain.get("currCutPrice").getAsString()).signum() <= 0) {
            throw new ApiError(70005, "还没有砍到红包");
        }
        bargain.addProperty("state", 2);
        JsonObject goods = withId(state.getAsJsonArray("bargainGoods"), bargain.get("actRedpacketGoodsId").getAsString());
        JsonObject redBag = new JsonObject();
        redBag.add("userId", user.get("userId"));
        redBag.addProperty("id", "r" + (state.getAsJsonArray("redBags").size() + 1));
        redBag.add("couponId", bargain.get("id"));
        redBag.addProperty("title", "砍价红包");
        redBag.addProperty("desc", "购买" + goods.get("title").getAsString() + "并存入订单后返现");
        redBag.addProperty("price", bargain.get("currCutPrice").getAsDouble());
        redBag.addProperty("startTime", System.currentTimeMillis());
        redBag.addProperty("endTime", System.currentTimeMillis() + 7 * 24 * 3600000L);
        redBag.addProperty("state", 0);
        state.getAsJsonArray("redBags").add(redBag);
        return bargainShown(bargain);
    }

    /** Whether the bargain's red bag may still be used. */
    private Object checkRedBag(Request req) {
        if (bargainShown(userBargain(requireUser(req), req.param("actRedpacketId"))).get("state").getAsInt() != 2) {
            throw new ApiError(70006, "红包已使用或已过期");
        }
        return "ok";
    }

    private Object findRedBag(Request req) {
        return bargainShown(userBargain(requireUser(req), req.path.substring(req.path.lastIndexOf('/') + 1)));
    }

    /** The user's red bags in the state asked (0 unused, 1 used, 2 expired). */
    private Object redBagsPage(Request req) {
        JsonArray mine = new JsonArray();
        for (JsonElement item : mine("redBags", requireUser(req))) {
            JsonObject redBag = item.getAsJsonObject();
            if (redBag.get("state").getAsString().equals(req.param("state"))) {
                JsonObject shown = redBag.deepCopy();
                shown.addProperty("couponStateTxt", RED_BAG_STATES[redBag.get("state").getAsInt()]);
                mine.add(shown);
            }
        }
        return page(mine, req);
    }

    /** A bargain as the app reads it (BargainDetailRet): with its goods, its owner, the button for its state and the goods
     * recommended; a bargain still cutting when its time is up has expired. Seed bargains without a start start now. */
    private JsonObject bargainShown(JsonObject bargain) {
        JsonObject goods = withId(state.getAsJsonArray("bargainGoods"), bargain.get("actRedpacketGoodsId").getAsString());
        if (!bargain.has("startTime")) {
            bargain.addProperty("startTime", System.currentTimeMillis());
        }
        long end = bargain.get("startTime").getAsLong() + goods.get("timeToplimit").getAsLong() * 3600000L;
        if (bargain.get("state").getAsInt() == 0 && end <= System.currentTimeMillis()) {
            bargain.addProperty("state", 1);
        }
        JsonObject data = bargain.deepCopy();
        for (String name : new String[]{"goodsNum", "goodsStore", "joinUserToplimit", "timeToplimit", "redPrice", "finalPrice", "couponPrice", "remainCount"}) {
            data.add(name, goods.get(name));
        }
        data.addProperty("goodsImg", absoluteUrl(goods.get("pictUrl").getAsString()));
        data.add("goodsTitle", goods.get("title"));
        data.add("allJoinUserTota", goods.get("allJoinUserTotal"));
        JsonObject user = userWith("userId", bargain.get("userId").getAsString());
        data.addProperty("headImg", absoluteUrl(user.get("headImg").getAsString()));
        data.add("name", user.get("nickName"));
        int stage = bargain.get("state").getAsInt();
        data.addProperty("stateTxt", BARGAIN_STATES[stage]);
        for (JsonElement log : data.getAsJsonArray("logs")) {
            log.getAsJsonObject().addProperty("headImg", absoluteUrl(log.getAsJsonObject().get("headImg").getAsString()));
        }
        if (stage == 0 && goods.has("cutShare")) {
            JsonObject share = goods.getAsJsonObject("cutShare").deepCopy();
            share.addProperty("img", absoluteUrl(share.get("img").getAsString()));
            data.add("cutShare", share);
        }
        boolean cut = new BigDecimal(bargain.get("currCutPrice").getAsString()).signum() > 0;
        boolean all = leftToCut(bargain, goods).signum() == 0 || bargain.get("currCutNum").getAsInt() >= goods.get("joinUserToplimit").getAsInt();
        JsonObject button = new JsonObject();
        button.addProperty("code", stage > 2 ? "act_bought" : "act_" + stage);
        // the app enables the button while isEnabled is 0
        button.addProperty("isEnabled", stage > 2 ? 1 : 0);
        String[] opt = stage == 2 ? new String[]{"buy", "使用红包"} : stage > 2 ? new String[]{"", BARGAIN_STATES[stage]}
                : all || stage == 1 && cut ? new String[]{"exchange", "兑换红包"} : stage == 1 ? new String[]{"change", "换一个商品"}
                : cut ? new String[]{"share_cut", "分享给好友，再砍一刀"} : new String[]{"cut", "砍一刀"};
        button.addProperty("opt", opt[0]);
        button.addProperty("doc", opt[1]);
        data.add("cutButton", button);
        JsonArray recommended = state.getAsJsonArray("bargainRecommendGoods").deepCopy();
        for (JsonElement item : recommended) {
            item.getAsJsonObject().addProperty("image", absoluteUrl(item.getAsJsonObject().get("image").getAsString()));
        }
        data.add("goodses", recommended);
        return data;
    }

    private static BigDecimal leftToCut(JsonObject bargain, JsonObject goods) {
        return new BigDecimal(goods.get("redPrice").getAsString()).subtract(new BigDecimal(bargain.get("currCutPrice").getAsString()));
    }

    private static JsonObject cutDialog(String title, String desc, String buttonTxt, String opt) {
        JsonObject dialog = new JsonObject();
        dialog.addProperty("title", title);
        dialog.addProperty("desc", desc);
        dialog.addProperty("buttonTxt", buttonTxt);
        dialog.addProperty("opt", opt);
        return dialog;
    }

    /** The user's own bargain with this id; 70001 when there is none. */
    private JsonObject userBargain(JsonObject user, String id) {
        JsonObject bargain = withId(state.getAsJsonArray("bargains"), id);
        if (bargain == null || !bargain.get("userId").equals(user.get("userId"))) {
            throw new ApiError(70001, "砍价不存在");
        }
        return bargain;
    }

    private static JsonObject withId(JsonArray list, String id) {
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- orders and the clipboard ----

    /** Seed "orders" hold every order the shops report, each with the userId that stored it ("" until one does). */
    private JsonObject orderWith(String field, String value) {
        for (JsonElement order : state.getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get(field).getAsString().equals(value)) {
                return order.getAsJsonObject();
            }
        }
        return null;
    }

    /** Stores an order by its number for the user: a number of 18 digits or more, of an order nobody has stored yet. */
    private Object saveOrder(Request req) {
        String userId = requireUser(req).get("userId").getAsString();
        String orderNum = req.param("orderNum");
        if (!orderNum.matches("[0-9]{18,}")) {
            throw new ApiError(58001, "订单号不正确");
        }
        JsonObject order = orderWith("orderNum", orderNum);
        if (order == null) {
            throw new ApiError(58004, "未找到该订单，请稍后再试");
        }
        String owner = order.get("userId").getAsString();
        if (!owner.isEmpty()) {
            throw owner.equals(userId) ? new ApiError(58002, "该订单已存入") : new ApiError(58003, "该订单已被其他用户存入");
        }
        order.addProperty("userId", userId);
        return true;
    }

    /** A page of the user's orders of one status (type "" for all), each with its first goods' picture and title. */
    private Object orders(Request req) {
        JsonArray found = new JsonArray();
        for (JsonElement item : mine("orders", requireUser(req))) {
            JsonObject order = item.getAsJsonObject();
            if (req.param("type").isEmpty() || req.param("type").equals(order.get("status").getAsString())) {
                JsonObject record = shownOrder(order);
                JsonObject goods = record.getAsJsonArray("goodses").get(0).getAsJsonObject();
                record.add("imgUrl", goods.get("goodsImg"));
                record.add("title", goods.get("goodsTitle"));
                found.add(record);
            }
        }
        return page(found, req);
    }

    /** One of the user's orders, by the id in the path. */
    private Object order(Request req) {
        String userId = requireUser(req).get("userId").getAsString();
        JsonObject order = orderWith("orderId", req.path.substring("order/".length()));
        if (order == null || !order.get("userId").getAsString().equals(userId)) {
            throw new ApiError(58004, "订单不存在");
        }
        return shownOrder(order);
    }

    private JsonObject shownOrder(JsonObject order) {
        JsonObject data = order.deepCopy();
        data.remove("userId");
        for (JsonElement goods : data.getAsJsonArray("goodses")) {
            goods.getAsJsonObject().addProperty("goodsImg", absoluteUrl(goods.getAsJsonObject().get("goodsImg").getAsString()));
        }
        return data;
    }

    /** Copied text: the goods whose link or title it holds; else only the 【title】 a Taobao share text holds; else nothing. */
    private Object cutTaobaoText(Request req) {
        String content = req.param("content");
        for (JsonObject goods : goodsWhere(goods -> content.contains(goods.get("title").getAsString())
                || content.contains("id=" + goods.get("numIid").getAsString()))) {
            JsonObject data = goods.deepCopy();
            data.addProperty("image", absoluteUrl(goods.get("image").getAsString()));
            return data;
        }
        JsonObject data = new JsonObject();
        Matcher title = Pattern.compile("【(.+?)】").matcher(content);
        if (title.find()) {
            data.addProperty("title", title.group(1));
        }
        return data;
    }


    // ---- messages, the unread count, the script ----

    /** The Taobao script the app downloads at its start: the app's own android_taobao.js (see pom.xml). */
    static final String SCRIPT_PATH = "/static/android_taobao.js";

    /** Where the app downloads the script from (App.scriptUrl). */
    public String scriptUrl() {
        return absoluteUrl(SCRIPT_PATH);
    }

    private Object listPushMsg(Request req) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray all = new JsonArray();
        for (JsonElement msg : mine("pushMsgs", requireUser(req))) { // seed "pushMsgs", newest first
            JsonObject shown = msg.getAsJsonObject().deepCopy();
            shown.addProperty("logoImgUrl", absoluteUrl(shown.get("logoImgUrl").getAsString()));
            shown.addProperty("msgTimeFormat", format.format(new java.util.Date(shown.get("msgTime").getAsLong())));
            all.add(shown);
        }
        return page(all, req);
    }

    private Object readAllPushMsg(Request req) {
        for (JsonElement msg : mine("pushMsgs", requireUser(req))) {
            msg.getAsJsonObject().addProperty("isRead", 1);
        }
        return null;
    }

    private Object countUnread(Request req) {
        int unread = 0;
        for (JsonElement msg : mine("pushMsgs", requireUser(req))) {
            unread += msg.getAsJsonObject().get("isRead").getAsInt() == 0 ? 1 : 0;
        }
        return String.valueOf(unread);
    }
}
