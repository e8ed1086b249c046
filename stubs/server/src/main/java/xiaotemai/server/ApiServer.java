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
        // shopping: goods, search, goods detail, the 9.9 shop, PinDuoDuo
        on("GET goodses/hotKeys", this::hotKeys);
        on("GET categorys", this::categories);
        on("GET qingSouCate/category", this::qingSouCategories);
        on("GET qingSouCate/pages", this::qingSouGoods);
        // bargains and red bags

        // orders and the clipboard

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
                send(ex, "image/png", png(ad ? 360 : 48, ad ? 640 : 48, ad ? new Color(0xE8, 0x3A, 0x3A) : new Color(0xF5, 0xA6, 0x23)));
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
        body.add("data", code == 0 ? data : null);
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

    // ---- bargains and red bags ----


    // ---- orders and the clipboard ----


    // ---- messages, the unread count, the script ----

    /** The Taobao script the app downloads at its start: the app's own android_taobao.js (see pom.xml). */
    static final String SCRIPT_PATH = "/static/android_taobao.js";

    /** Where the app downloads the script from (App.scriptUrl). */
    public String scriptUrl() {
        return absoluteUrl(SCRIPT_PATH);
    }

    /** The user's messages (seed "pushMsgs", newest first). */
    private List<JsonObject> messagesOf(JsonObject user) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement msg : state.getAsJsonArray("pushMsgs")) {
            if (msg.getAsJsonObject().get("userId").equals(user.get("userId"))) {
                messages.add(msg.getAsJsonObject());
            }
        }
        return messages;
    }

    private Object listPushMsg(Request req) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray all = new JsonArray();
        for (JsonObject msg : messagesOf(requireUser(req))) {
            JsonObject shown = msg.deepCopy();
            shown.addProperty("logoImgUrl", absoluteUrl(msg.get("logoImgUrl").getAsString()));
            shown.addProperty("msgTimeFormat", format.format(new java.util.Date(msg.get("msgTime").getAsLong())));
            all.add(shown);
        }
        return page(all, req);
    }

    private Object readAllPushMsg(Request req) {
        for (JsonObject msg : messagesOf(requireUser(req))) {
            msg.addProperty("isRead", 1);
        }
        return null;
    }

    private Object countUnread(Request req) {
        int unread = 0;
        for (JsonObject msg : messagesOf(requireUser(req))) {
            unread += msg.get("isRead").getAsInt() == 0 ? 1 : 0;
        }
        return String.valueOf(unread);
    }
}
