package com.ixtalor.sdk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game server that the XT SDK calls through HostConstants, and for the QuataVan
 * layer's own server (identify, relay, login exchange, reports), on the JDK's HTTP server at
 * 127.0.0.1. Each endpoint is POST base + "/" + name with a form body (QuataVan paths:
 * /game/sdk/..., /handle_request); every reply is {"code", "msg", "data", "time"}, code 1 success,
 * 1001 an unknown token. State lives in memory; lists come from seed.json beside this class. A
 * money payment stays unpaid until {@link #markPaid(String)}.
 */
public class GameServer {

    private static final int FAIL = 0;
    private static final int TOKEN_EXPIRED = 1001;
    private static final String USERNAME_RULE = "^[a-zA-Z](?![a-zA-Z]+$)[0-9A-Za-z]{5,14}$";
    private static final String MOBILE_RULE = "^1\\d{10}$";
    private static final String IDCARD_RULE = "^\\d{17}[\\dXx]$";
    private static final List<String> CODE_TYPES = Arrays.asList("login_phone", "forgetcode", "bindMobile",
            "changeMobileFirst", "changeMobile", "modPaycode");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Method> handlers = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Random random = new Random();
    private final JsonObject seed;
    private final JsonObject game;

    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> subs = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> rebates = new ArrayList<>();
    /** 登录令牌 → 账号 */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** 手机号|类型 → 验证码 */
    private final Map<String, String> codes = new HashMap<>();
    /** 一次性凭证(重置密码、安全码、支付) → 用途|账号 */
    private final Map<String, String> onceTokens = new HashMap<>();
    /** 渠道|渠道用户 → QuataVan 用户 */
    private final Map<String, JsonObject> qvUsers = new HashMap<>();
    private int nextId = 1;

    private GameServer(int port) throws IOException {
        InputStream in = GameServer.class.getResourceAsStream("seed.json");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        game = seed.getAsJsonObject("game");
        for (Method m : GameServer.class.getDeclaredMethods()) {
            if (m.getReturnType() == JsonObject.class && Arrays.equals(m.getParameterTypes(), new Class<?>[]{Map.class})) {
                handlers.put(m.getName(), m);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject u = newUser(str(a, "username"), str(a, "password"), str(a, "mobile"));
            for (String k : a.keySet()) u.add(k, a.get(k));
            if (!str(u, "idcard").isEmpty()) u.addProperty("pi", "pi" + num(u, "id"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /**
     * Binds 127.0.0.1 on a free port and starts serving.
     */
    public static GameServer start() {
        return start(0);
    }

    private static GameServer start(int port) {
        try {
            GameServer server = new GameServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts on the port of system property xtsdk.port (a free one when unset) and prints the base URL.
     */
    public static void main(String[] args) {
        GameServer server = start(Integer.parseInt(System.getProperty("xtsdk.port", "0")));
        System.out.println(server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Marks the money order (order number, or the game's cp order number) paid; a wallet top-up
     * adds its amount to the balance. The only way a third-party payment succeeds here.
     */
    public synchronized void markPaid(String orderNo) {
        for (JsonObject o : orders) {
            if (num(o, "status") == 0 && (orderNo.equals(str(o, "ordernumber")) || orderNo.equals(str(o, "cpnumber")))) {
                o.addProperty("status", 1);
                JsonObject u = find("id", str(o, "user_id"));
                if (o.has("paycode")) {
                    u.addProperty("money", money(u, "money").add(money(o, "amount")).toPlainString());
                    record(u, str(o, "amount"), true, "平台币充值", str(o, "ordernumber"));
                } else {
                    for (JsonElement log : o.getAsJsonArray("order_pay_logs")) log.getAsJsonObject().addProperty("status", 1);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no unpaid order " + orderNo);
    }

    /**
     * Turns one of the order screen's own pay methods (moneypay, balancepay, couponpay,
     * discountpay) on or off, as the server's settings do.
     */
    public synchronized void setPayStatus(String payCode, boolean status) {
        for (JsonElement e : seed.getAsJsonArray("pay_list_extend")) {
            if (payCode.equals(str(e.getAsJsonObject(), "pay_code"))) e.getAsJsonObject().addProperty("pay_status", status);
        }
    }

    /**
     * The last SMS code issued to a mobile for a purpose (manySendCode type), or null.
     */
    public synchronized String smsCode(String mobile, String type) {
        return codes.get(mobile + "|" + type);
    }

    /**
     * The parameters received so far on an endpoint, oldest first; name as in the URL without the
     * leading "/" and with "/" as "_" (e.g. "setUserPlayInfo", "game_sdk_report_role").
     */
    public synchronized List<Map<String, String>> received(String name) {
        List<Map<String, String>> list = received.get(name);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(1).replace('/', '_');
            Method m = handlers.get(name);
            if (name.equals("page")) {
                type = "text/html; charset=utf-8";
                synchronized (this) {
                    body = page(p.get("kind"), p.get("id"));
                }
            } else if (m == null) {
                status = 404;
                body = reply(FAIL, "接口不存在: " + path, null).toString();
            } else {
                synchronized (this) {
                    List<Map<String, String>> list = received.get(name);
                    if (list == null) received.put(name, list = new ArrayList<>());
                    list.add(p);
                }
                body = answer(m, p).toString();
            }
        } catch (Throwable e) {
            status = 500;
            body = reply(FAIL, String.valueOf(e), null).toString();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject answer(Method m, Map<String, String> p) throws Throwable {
        try {
            // The relay may call back into this server, so it runs outside the lock.
            if (m.getName().equals("handle_request")) return (JsonObject) m.invoke(this, p);
            synchronized (this) {
                return (JsonObject) m.invoke(this, p);
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Fail) return reply(((Fail) e.getCause()).code, e.getCause().getMessage(), null);
            throw e.getCause();
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(exchange.getRequestURI().getRawQuery(), p);
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (String k : json.keySet()) p.put(k, json.get(k).isJsonPrimitive() ? json.get(k).getAsString() : json.get(k).toString());
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /* ---------------- replies and values ---------------- */

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Fail fail(String msg) {
        return new Fail(FAIL, msg);
    }

    private static JsonObject reply(int code, String msg, Object data) {
        JsonObject o = obj("code", code, "msg", msg);
        if (data != null) put(o, "data", data);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        return o;
    }

    private static JsonObject ok(Object data) {
        return reply(1, "成功", data);
    }

    private static JsonObject ok(Object data, String msg) {
        return reply(1, msg, data);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static void put(JsonObject o, String key, Object v) {
        if (v instanceof JsonElement) o.add(key, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(key, (Number) v);
        else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
        else o.addProperty(key, v == null ? "" : String.valueOf(v));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.has(k) ? from.get(k) : new JsonPrimitive(""));
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return str(o, key).isEmpty() ? 0 : o.get(key).getAsInt();
    }

    private static String s(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key).trim() : "";
    }

    private static int i(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(s(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static BigDecimal money(String value) {
        try {
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            throw fail("金额错误: " + value);
        }
    }

    private static BigDecimal money(JsonObject o, String key) {
        return money(str(o, key).isEmpty() ? "0" : str(o, key));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static long seconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean expired(JsonObject o) {
        return str(o, "endtime").compareTo(now()) < 0;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonArray page(List<JsonObject> all, Map<String, String> p) {
        JsonArray list = new JsonArray();
        int from = (Math.max(1, i(p, "page", 1)) - 1) * 10;
        for (int k = from; k < all.size() && k < from + 10; k++) list.add(all.get(k));
        return list;
    }

    private List<JsonObject> seedList(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject seedItem(String key, String id, String what) {
        for (JsonObject o : seedList(key)) if (str(o, "id").equals(id)) return o;
        throw fail(what + "不存在");
    }

    private String pageUrl(String kind, String id) {
        return baseUrl() + "/page?kind=" + kind + "&id=" + id;
    }

    /** 文章、问题、活动的网页内容，以及支付页 */
    private String page(String kind, String id) {
        String title = "", text;
        if ("pay".equals(kind)) {
            JsonObject o = order(null, id);
            text = "订单 " + id + " ￥" + (o.has("paycode") ? str(o, "amount") : str(o, "orderamount"))
                    + (num(o, "status") == 1 ? " 已支付" : " 待支付");
        } else {
            String key = "question".equals(kind) ? "questions" : "message".equals(kind) ? "messages"
                    : "sysactivity".equals(kind) ? "sys_activities" : "activity".equals(kind) ? "activities" : "notices";
            JsonObject item = seedItem(key, id, "内容");
            title = str(item, "title");
            text = str(item, "body");
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    /* ---------------- accounts ---------------- */

    private JsonObject newUser(String username, String password, String mobile) {
        JsonObject u = obj("id", nextId++, "username", username, "password", password, "email", "", "mobile", mobile,
                "score", 0, "nickname", username, "idcard", "", "realname", "", "pi", "", "portrait", "",
                "promote_id", 0, "pay_password", "", "is_free", 0, "money", "0.00", "welfare", "0.00",
                "first_user_play", 0, "online", 0, "login_at", 0, "coupons", new JsonArray(), "vouchers", new JsonArray(),
                "gifts", new JsonArray(), "records", new JsonArray(), "read", new JsonArray(), "opinions", new JsonArray());
        for (JsonObject v : seedList("vouchers")) {
            u.getAsJsonArray("vouchers").add(obj("id", nextId++, "game_name", str(v, "game_name"), "balance", str(v, "balance"),
                    "use_balance", str(v, "balance"), "surplus_balance", str(v, "balance"), "endtime", str(v, "endtime")));
        }
        users.add(u);
        return u;
    }

    private JsonObject find(String key, String value) {
        for (JsonObject u : users) if (!value.isEmpty() && value.equals(str(u, key))) return u;
        return null;
    }

    private JsonObject user(String token) {
        JsonObject u = tokens.get(token);
        if (u == null) throw new Fail(TOKEN_EXPIRED, "登录已过期，请重新登录");
        return u;
    }

    private String signIn(JsonObject u) {
        String token = newToken();
        tokens.put(token, u);
        u.addProperty("login_at", seconds());
        return token;
    }

    private JsonObject account(JsonObject u, String token) {
        JsonObject info = pick(u, "id", "username", "email", "mobile", "score", "nickname", "idcard", "realname",
                "portrait", "promote_id");
        put(info, "token", token);
        put(info, "expires_in", 7200);
        put(info, "has_password", str(u, "pay_password").isEmpty() ? 0 : 1);
        return obj("userInfo", info, "is_password", str(u, "password").isEmpty() ? 1 : 0, "visitors", num(game, "visitors"));
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 15) throw fail("密码需为6-15位");
    }

    private static void checkMobile(String mobile) {
        if (!mobile.matches(MOBILE_RULE)) throw fail("手机号格式错误");
    }

    private void useCode(String mobile, String type, String code, boolean consume) {
        if (code.isEmpty() || !code.equals(codes.get(mobile + "|" + type))) throw fail("验证码错误");
        if (consume) codes.remove(mobile + "|" + type);
    }

    private void useOnce(String token, String purpose) {
        if (!purpose.equals(onceTokens.remove(token))) throw fail("验证已失效，请重新验证");
    }

    private boolean adult(JsonObject u) {
        String idcard = str(u, "idcard");
        if (!idcard.matches(IDCARD_RULE)) return false;
        LocalDate birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return Period.between(birth, LocalDate.now()).getYears() >= 18;
    }

    private long online(JsonObject u) {
        return num(u, "online") + (num(u, "login_at") > 0 ? seconds() - num(u, "login_at") : 0);
    }

    /** 防沉迷：0 可继续游戏，1 未成年或未实名的在线时长已用完 */
    private int indulge(JsonObject u) {
        return adult(u) || online(u) < num(game, "minor_seconds") ? 0 : 1;
    }

    private JsonObject login(Map<String, String> p) {
        String name = s(p, "username").replace(" ", "");
        JsonObject u = find("username", name);
        if (u == null) u = find("mobile", name);
        if (u == null) throw fail("账号不存在");
        if (str(u, "password").isEmpty() || !str(u, "password").equals(s(p, "password"))) throw fail("账号或密码错误");
        return ok(account(u, signIn(u)), "登录成功");
    }

    private JsonObject register(Map<String, String> p) {
        String name = s(p, "username");
        if (!name.matches(USERNAME_RULE)) throw fail("账号需以字母开头，6-15位字母与数字组合");
        checkPassword(s(p, "password"));
        if (find("username", name) != null) throw fail("该账号已被注册");
        JsonObject u = newUser(name, s(p, "password"), "");
        u.addProperty("promote_id", i(p, "promote_id", 0));
        return ok(account(u, signIn(u)), "注册成功");
    }

    private JsonObject getGenerateUsername(Map<String, String> p) {
        String name;
        do {
            name = "xt" + (100000 + random.nextInt(900000));
        } while (find("username", name) != null);
        return ok(new JsonPrimitive(name));
    }

    private JsonObject phoneLogin(Map<String, String> p) {
        String mobile = s(p, "mobile");
        checkMobile(mobile);
        useCode(mobile, "login_phone", s(p, "sms_code"), true);
        JsonObject u = find("mobile", mobile);
        if (u == null) {
            u = newUser(mobile, "", mobile);
            u.addProperty("promote_id", i(p, "promote_id", 0));
        }
        return ok(account(u, signIn(u)), "登录成功");
    }

    private JsonObject manySendCode(Map<String, String> p) {
        String mobile = s(p, "mobile"), type = s(p, "type");
        checkMobile(mobile);
        if (!CODE_TYPES.contains(type)) throw fail("验证码类型错误");
        JsonObject owner = find("mobile", mobile);
        if (type.equals("forgetcode") && owner == null) throw fail("该手机号未绑定账号");
        if ((type.equals("bindMobile") || type.equals("changeMobile")) && owner != null) throw fail("该手机号已被绑定");
        if ((type.equals("changeMobileFirst") || type.equals("modPaycode"))
                && (owner == null || !str(owner, "username").equals(s(p, "username")))) throw fail("手机号与账号绑定的手机号不一致");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + type, code);
        return ok(obj("status", 1, "verify", code, "msg", "验证码已发送"), "验证码已发送");
    }

    private JsonObject forgetCode(Map<String, String> p) {
        useCode(s(p, "mobile"), "forgetcode", s(p, "sms_code"), false);
        String token = newToken();
        onceTokens.put(token, "reset|" + s(p, "mobile"));
        return ok(obj("token", token));
    }

    private JsonObject forgetPasswordNew(Map<String, String> p) {
        String mobile = s(p, "mobile");
        checkPassword(s(p, "password"));
        useCode(mobile, "forgetcode", s(p, "sms_code"), true);
        useOnce(s(p, "token"), "reset|" + mobile);
        find("mobile", mobile).addProperty("password", s(p, "password"));
        return ok(null, "重置密码成功");
    }

    private JsonObject setPassword(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        checkPassword(s(p, "password"));
        u.addProperty("password", s(p, "password"));
        return ok(null, "设置成功");
    }

    private JsonObject logout(Map<String, String> p) {
        user(s(p, "token"));
        tokens.remove(s(p, "token"));
        return ok(null, "已退出登录");
    }

    private JsonObject getUserLogintimeSum(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        u.addProperty("online", online(u));
        u.addProperty("login_at", 0);
        return ok(obj("online", num(u, "online")));
    }

    private JsonObject changeNickName(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        String nickname = s(p, "nickname");
        if (nickname.isEmpty() || nickname.length() > 12) throw fail("昵称需为1-12个字符");
        u.addProperty("nickname", nickname);
        return ok(account(u, s(p, "token")), "修改成功");
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        if (!str(u, "password").equals(s(p, "old_password"))) throw fail("原密码错误");
        if (!s(p, "new_password").equals(s(p, "new_again_password"))) throw fail("两次输入的密码不一致");
        checkPassword(s(p, "new_password"));
        u.addProperty("password", s(p, "new_password"));
        return ok(null, "修改成功");
    }

    private JsonObject bindPhone(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        String mobile = s(p, "mobile");
        if (!str(u, "mobile").isEmpty()) throw fail("已绑定手机号");
        checkMobile(mobile);
        if (find("mobile", mobile) != null) throw fail("该手机号已被绑定");
        useCode(mobile, "bindMobile", s(p, "sms_code"), true);
        u.addProperty("mobile", mobile);
        return ok(null, "绑定成功");
    }

    private JsonObject changeMobileFirst(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        if (str(u, "mobile").isEmpty() || !str(u, "mobile").equals(s(p, "mobile"))) throw fail("手机号与绑定手机号不一致");
        useCode(s(p, "mobile"), "changeMobileFirst", s(p, "sms_code"), true);
        onceTokens.put("change|" + num(u, "id"), "change|" + num(u, "id"));
        return ok(obj("status", 1), "验证成功");
    }

    private JsonObject changeMobile(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        String mobile = s(p, "mobile");
        checkMobile(mobile);
        if (find("mobile", mobile) != null) throw fail("该手机号已被绑定");
        useCode(mobile, "changeMobile", s(p, "sms_code"), true);
        useOnce("change|" + num(u, "id"), "change|" + num(u, "id"));
        u.addProperty("mobile", mobile);
        return ok(null, "换绑成功");
    }

    private JsonObject modPaycode(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        if (!str(u, "mobile").equals(s(p, "mobile"))) throw fail("手机号与绑定手机号不一致");
        useCode(s(p, "mobile"), "modPaycode", s(p, "sms_code"), true);
        String token = newToken();
        onceTokens.put(token, "paycode|" + num(u, "id"));
        return ok(obj("token", token));
    }

    private JsonObject modPayPasswordNew(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        if (!s(p, "pay_password").matches("\\d{6}")) throw fail("安全码需为6位数字");
        useOnce(s(p, "tokens"), "paycode|" + num(u, "id"));
        u.addProperty("pay_password", s(p, "pay_password"));
        return ok(account(u, s(p, "token")), "设置成功");
    }

    private void verify(JsonObject u, String realname, String idcard) {
        if (realname.isEmpty() || !idcard.matches(IDCARD_RULE)) throw fail("姓名或身份证号码错误");
        if (!str(u, "idcard").isEmpty() && !str(u, "idcard").equalsIgnoreCase(idcard)) throw fail("该账号已实名认证");
        u.addProperty("realname", realname);
        u.addProperty("idcard", idcard);
        u.addProperty("pi", "pi" + num(u, "id"));
        for (JsonObject sub : subs) {
            if (num(sub, "user_id") == num(u, "id")) {
                sub.addProperty("pi", str(u, "pi"));
                sub.addProperty("real_status", 1);
            }
        }
    }

    private JsonObject userVerified(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        verify(u, s(p, "realname"), s(p, "idcard"));
        return ok(pick(u, "realname", "idcard"), "认证成功");
    }

    private JsonObject getUserPi(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        verify(u, s(p, "realname"), s(p, "idcard"));
        return ok(obj("real_status", 1, "pi", str(u, "pi")), "认证成功");
    }

    private JsonObject newRealname_find(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        boolean real = !str(u, "idcard").isEmpty();
        return ok(obj("idcard_status", num(game, "idcard_status"), "idcard", str(u, "idcard"), "realname", str(u, "realname"),
                "pi", str(u, "pi"), "real_status", real ? 1 : 0, "is_report", num(game, "is_report"),
                "visitor_time_out", real && indulge(u) != 0 ? 1 : 0, "visitors", num(game, "visitors"), "type", 0));
    }

    private JsonObject getUserIndulgeNew(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        int code = indulge(u);
        return ok(obj("code", code), code == 0 ? "成功" : "今日游戏时长已用完");
    }

    private JsonObject real_report(Map<String, String> p) {
        user(s(p, "token"));
        return ok(obj("data_code", 1));
    }

    /* ---------------- sub-accounts and roles ---------------- */

    private int gameId(Map<String, String> p) {
        return i(p, "game_id", num(game, "id"));
    }

    private JsonObject sub(JsonObject u, String key, String value) {
        for (JsonObject sub : subs) if (num(sub, "user_id") == num(u, "id") && str(sub, key).equals(value)) return sub;
        throw fail("小号不存在");
    }

    private static void checkNickname(String nickname) {
        if (nickname.length() < 3 || nickname.length() > 12) throw fail("小号昵称需为3-12个字符");
    }

    private JsonObject getSubList(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        JsonArray list = new JsonArray();
        for (JsonObject sub : subs) if (num(sub, "user_id") == num(u, "id") && num(sub, "game_id") == gameId(p)) list.add(sub);
        if (list.size() == 0) throw fail("暂无小号");
        return ok(obj("subList", list, "first_user_play", num(u, "first_user_play")));
    }

    private JsonObject userPlayRegister(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        String nickname = s(p, "nickname");
        checkNickname(nickname);
        int count = 0;
        for (JsonObject sub : subs) {
            if (num(sub, "user_id") != num(u, "id") || num(sub, "game_id") != gameId(p)) continue;
            if (str(sub, "nickname").equals(nickname)) throw fail("小号昵称已存在");
            count++;
        }
        int id = nextId++;
        JsonObject sub = obj("id", id, "user_id", num(u, "id"), "game_id", gameId(p), "nickname", nickname, "old_nickname", "",
                "uid", String.valueOf(10000000 + id), "status", 1, "createtime", now(), "is_transfer", 0,
                "is_default", count == 0 ? 1 : 0, "mac", s(p, "mac"), "pi", str(u, "pi"),
                "real_status", str(u, "idcard").isEmpty() ? 0 : 1, "roles", new JsonArray());
        subs.add(sub);
        return ok(sub, "添加成功");
    }

    private JsonObject userPlayLogin(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        JsonObject sub = sub(u, "uid", s(p, "uid"));
        if (num(sub, "status") != 1) throw fail("该小号不可用");
        if (num(game, "open_time") > seconds()) return reply(2, "服务器尚未开放", obj("first_time", num(game, "open_time")));
        sub.addProperty("user_play_token", newToken());
        JsonObject info = pick(sub, "id", "game_id", "nickname", "uid", "user_play_token", "pi", "real_status");
        put(info, "idcard", str(u, "idcard"));
        put(info, "realname", str(u, "realname"));
        return ok(obj("Info", info, "visitors", num(game, "visitors"), "first_time", seconds()), "登录成功");
    }

    private JsonObject loginLayer(Map<String, String> p) {
        user(s(p, "token")).addProperty("first_user_play", 1);
        return ok(null);
    }

    private JsonObject userPlayTransfer(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        JsonObject sub = sub(u, "id", s(p, "id"));
        if (s(p, "is_all").equals("0")) {
            for (JsonObject other : subs) {
                if (num(other, "user_id") == num(u, "id") && num(other, "game_id") == num(sub, "game_id")) other.addProperty("is_default", 0);
            }
        }
        sub.addProperty("is_default", s(p, "is_all").equals("0") ? 1 : 0);
        return ok(null, "设置成功");
    }

    private JsonObject userPlayDel(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        if (!s(p, "user_id").equals(str(u, "id"))) throw fail("无权删除该小号");
        subs.remove(sub(u, "id", s(p, "id")));
        return ok(null, "删除成功");
    }

    private JsonObject userPlayCrt(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        checkNickname(s(p, "nickname"));
        JsonObject sub = sub(u, "id", s(p, "id"));
        sub.addProperty("old_nickname", str(sub, "nickname"));
        sub.addProperty("nickname", s(p, "nickname"));
        return ok(null, "修改成功");
    }

    private JsonObject setUserPlayInfo(Map<String, String> p) {
        JsonObject sub = sub(user(s(p, "token")), "uid", s(p, "uid"));
        JsonObject role = new JsonObject();
        for (String k : Arrays.asList("serverid", "servername", "roleid", "rolename", "rolelevel", "roleviplevel", "rolegold",
                "rolediamond", "roleprofession", "reincarnationlevel", "combat", "extend")) role.addProperty(k, s(p, k));
        if (s(p, "roleid").isEmpty() || s(p, "serverid").isEmpty()) throw fail("角色信息不完整");
        JsonArray roles = sub.getAsJsonArray("roles");
        for (int k = roles.size() - 1; k >= 0; k--) {
            JsonObject old = roles.get(k).getAsJsonObject();
            if (str(old, "serverid").equals(s(p, "serverid")) && str(old, "roleid").equals(s(p, "roleid"))) roles.remove(k);
        }
        roles.add(role);
        return ok(role);
    }

    /* ---------------- orders and payment ---------------- */

    private JsonObject order(JsonObject u, String ordernumber) {
        for (JsonObject o : orders) {
            if (str(o, "ordernumber").equals(ordernumber) && (u == null || num(o, "user_id") == num(u, "id"))) return o;
        }
        throw fail("订单不存在");
    }

    private String orderNumber(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + nextId++);
    }

    private String payHtml(JsonObject o) {
        String url = pageUrl("pay", str(o, "ordernumber"));
        return "<body><p>订单 " + str(o, "ordernumber") + " 待支付</p><a href=\"" + url + "\">" + url + "</a></body>";
    }

    private void record(JsonObject u, String amount, boolean income, String title, String ordernumber) {
        int id = nextId++;
        u.getAsJsonArray("records").add(obj("id", id, "amount", amount, "user_id", num(u, "id"), "type", income ? "收入" : "支出",
                "transaction_money_records_type", income ? 1 : 2, "transaction_money_records_id", id, "createtime", now(),
                "welfare", "0.00", "ordernumber", ordernumber, "money_type", "平台币", "title", title));
    }

    private JsonObject createSpendOrderNews(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        JsonObject sub = sub(u, "uid", s(p, "uid"));
        if (num(game, "idcard_status") != 0 && str(u, "idcard").isEmpty()) throw new Fail(301, "请先完成实名认证");
        if (indulge(u) != 0) throw new Fail(302, "今日游戏时长已用完，暂无法充值");
        BigDecimal amount = money(s(p, "orderamount"));
        if (amount.signum() <= 0) throw fail("订单金额错误");
        if (s(p, "goods_name").isEmpty()) throw fail("商品名称不能为空");
        JsonObject o = obj("ordernumber", orderNumber("XT"), "user_id", num(u, "id"), "uid", str(sub, "uid"),
                "nickname", str(sub, "nickname"), "game_id", num(sub, "game_id"), "game_name", str(game, "name"),
                "cpnumber", s(p, "cpnumber"), "goods_name", s(p, "goods_name"), "goods_desc", s(p, "goods_desc"),
                "orderamount", amount.toPlainString(), "payamount", amount.toPlainString(), "status", 0, "createtime", now(),
                "created", seconds(), "order_pay_logs", new JsonArray());
        orders.add(o);
        return ok(obj("game_icon", str(game, "icon"), "ordernumber", str(o, "ordernumber"), "money", str(o, "orderamount"),
                "welfare", str(u, "welfare"), "balance", str(u, "money"),
                "app_discount", obj("pay_extend_id", num(game, "discount_id"), "value", str(game, "discount")),
                "payList", seed.get("pay_list"), "payListExtend", seed.get("pay_list_extend")), "下单成功");
    }

    private JsonObject voucher(JsonObject u, String id) {
        for (JsonElement e : u.getAsJsonArray("vouchers")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw fail("代金券不存在");
    }

    private JsonObject coupon(JsonObject u, String id) {
        for (JsonElement e : u.getAsJsonArray("coupons")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw fail("优惠券不存在");
    }

    private boolean usable(JsonObject voucher) {
        String name = str(voucher, "game_name");
        return money(voucher, "surplus_balance").signum() > 0 && !expired(voucher) && (name.isEmpty() || name.equals(str(game, "name")));
    }

    /** 退回订单已扣的平台币、代金券和优惠券 */
    private void refund(JsonObject u, JsonObject o) {
        for (JsonElement e : o.getAsJsonArray("order_pay_logs")) {
            JsonObject log = e.getAsJsonObject();
            String code = str(log, "paycodename");
            if (num(log, "status") != 1) continue;
            if (code.equals("moneypay")) {
                u.addProperty("money", money(u, "money").add(money(log, "amount")).toPlainString());
                record(u, str(log, "amount"), true, "订单退款", str(o, "ordernumber"));
            } else if (code.equals("balancepay")) {
                JsonObject v = voucher(u, str(log, "pay_extend_id"));
                v.addProperty("surplus_balance", money(v, "surplus_balance").add(money(log, "amount")).toPlainString());
                v.addProperty("use_balance", money(v, "use_balance").add(money(log, "amount")).toPlainString());
            } else if (code.equals("couponpay")) {
                coupon(u, str(log, "pay_extend_id")).addProperty("status", 0);
            }
        }
        o.add("order_pay_logs", new JsonArray());
    }

    private JsonObject payOrderNew(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        JsonObject o = order(u, s(p, "ordernumber"));
        if (num(o, "status") != 0) throw fail("订单状态错误");
        refund(u, o);
        JsonArray parts = JsonParser.parseString(s(p, "payList").isEmpty() ? "[]" : s(p, "payList")).getAsJsonArray();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal balance = money(u, "money");
        boolean internal = false;
        for (JsonElement e : parts) {
            JsonObject part = e.getAsJsonObject();
            String code = str(part, "pay_code");
            BigDecimal amount = money(part, "pay_amount");
            if (amount.signum() < 0) throw fail("金额错误");
            total = total.add(amount);
            if (code.equals("moneypay")) {
                balance = balance.subtract(amount);
                if (balance.signum() < 0) throw fail("平台币余额不足");
            } else if (code.equals("balancepay")) {
                JsonObject v = voucher(u, str(part, "pay_extend_id"));
                if (!usable(v) || money(v, "surplus_balance").compareTo(amount) < 0) throw fail("代金券不可用");
            } else if (code.equals("couponpay")) {
                JsonObject c = coupon(u, str(part, "pay_extend_id"));
                if (num(c, "status") != 0 || expired(c) || money(c, "threshold").compareTo(money(o, "orderamount")) > 0
                        || money(c, "amount").compareTo(amount) < 0) throw fail("优惠券不可用");
            } else if (code.equals("discountpay")) {
                BigDecimal off = money(o, "orderamount").multiply(BigDecimal.TEN.subtract(money(str(game, "discount"))))
                        .divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
                if (amount.compareTo(off) > 0) throw fail("折扣金额错误");
            } else if (!code.equals("alipay") && !code.equals("wxpay")) {
                throw fail("支付方式错误: " + code);
            }
            internal |= amount.signum() > 0 && (code.equals("moneypay") || code.equals("balancepay"));
        }
        if (total.add(new BigDecimal("0.01")).compareTo(money(o, "orderamount")) < 0) throw fail("支付金额不足");
        if (internal && num(u, "is_free") != 1) useOnce(s(p, "pay_token"), "pay|" + num(u, "id"));

        JsonArray results = new JsonArray();
        for (JsonElement e : parts) {
            JsonObject part = e.getAsJsonObject();
            String code = str(part, "pay_code");
            BigDecimal amount = money(part, "pay_amount");
            boolean third = code.equals("alipay") || code.equals("wxpay");
            if (code.equals("moneypay")) {
                u.addProperty("money", money(u, "money").subtract(amount).toPlainString());
                record(u, amount.toPlainString(), false, "订单支付", str(o, "ordernumber"));
            } else if (code.equals("balancepay")) {
                JsonObject v = voucher(u, str(part, "pay_extend_id"));
                // A voucher pays only what the order still owes; the rest stays on it.
                amount = amount.subtract(total.subtract(money(o, "orderamount")).max(BigDecimal.ZERO));
                v.addProperty("surplus_balance", money(v, "surplus_balance").subtract(amount).toPlainString());
                v.addProperty("use_balance", money(v, "use_balance").subtract(amount).toPlainString());
            } else if (code.equals("couponpay")) {
                coupon(u, str(part, "pay_extend_id")).addProperty("status", 1);
            }
            if (third && amount.signum() > 0) {
                String result = s(p, "is_client").equals("1") ? pageUrl("pay", str(o, "ordernumber")) : payHtml(o);
                results.add(obj("name", code, "result", result));
            }
            o.getAsJsonArray("order_pay_logs").add(obj("paycodename", code, "amount", amount.toPlainString(),
                    "paynumber", orderNumber("PN"), "status", third ? 0 : 1, "createtime", now(),
                    "pay_extend_id", str(part, "pay_extend_id")));
        }
        if (results.size() == 0) o.addProperty("status", 1);
        return ok(results, results.size() == 0 ? "支付成功" : "待支付");
    }

    private JsonObject queryOrderPayResult(Map<String, String> p) {
        JsonObject o = order(user(s(p, "token")), s(p, "ordernumber"));
        return ok(obj("status", num(o, "status") == 1 ? 1 : 0), num(o, "status") == 1 ? "支付成功" : "待支付");
    }

    private JsonObject getPayList(Map<String, String> p) {
        user(s(p, "token"));
        return ok(obj("payList", seed.get("pay_list"), "payListExtend", seed.get("pay_list_extend")));
    }

    private JsonObject checkFreePassword(Map<String, String> p) {
        return ok(obj("status", num(user(s(p, "token")), "is_free") == 1));
    }

    private JsonObject checkPayPassword(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        if (str(u, "pay_password").isEmpty()) throw fail("请先设置安全码");
        if (!str(u, "pay_password").equals(s(p, "pay_password"))) throw fail("安全码错误");
        u.addProperty("is_free", s(p, "is_free").equals("1") ? 1 : 0);
        String token = newToken();
        onceTokens.put(token, "pay|" + num(u, "id"));
        return ok(obj("pay_token", token));
    }

    private JsonObject operateOrder(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        JsonObject o = order(u, s(p, "ordernumber"));
        if (num(o, "status") != 0) return reply(FAIL, "订单无法取消", obj("status", 0));
        o.addProperty("status", 4);
        refund(u, o);
        return ok(obj("status", 1), "订单取消成功");
    }

    private JsonObject getSpendOrder(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        List<JsonObject> list = new ArrayList<>();
        for (int k = orders.size() - 1; k >= 0; k--) {
            JsonObject o = orders.get(k);
            if (num(o, "user_id") == num(u, "id") && !o.has("paycode") && (s(p, "user_play").isEmpty() || s(p, "user_play").equals(str(o, "uid")))) {
                list.add(pick(o, "ordernumber", "createtime", "goods_name", "status", "orderamount"));
            }
        }
        return ok(obj("list", page(list, p)));
    }

    private JsonObject getSpendOrderDetail(Map<String, String> p) {
        JsonObject o = order(user(s(p, "token")), s(p, "ordernumber"));
        JsonObject info = pick(o, "ordernumber", "game_name", "orderamount", "status", "createtime", "payamount", "nickname",
                "order_pay_logs");
        JsonArray goods = new JsonArray();
        goods.add(obj("name", str(o, "goods_name"), "details", str(o, "goods_desc")));
        info.add("order_goods", goods);
        return ok(obj("orderInfo", info));
    }

    private JsonObject getVouchersList(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        money(s(p, "orderamount"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("vouchers")) if (usable(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        return ok(obj("total", list.size(), "list", page(list, p)));
    }

    private JsonObject getCouponList(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        BigDecimal amount = money(s(p, "orderamount"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "status") == 0 && !expired(c) && money(c, "threshold").compareTo(amount) <= 0) list.add(c);
        }
        return ok(obj("total", list.size(), "list", page(list, p)));
    }

    /* ---------------- wallet ---------------- */

    private JsonObject getWalletUserInfo(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        return ok(obj("userali", "", "money", str(u, "money"), "useraliname", "", "realname", str(u, "realname"),
                "idcard", str(u, "idcard"), "paypassword", str(u, "pay_password").isEmpty() ? 0 : 1, "mobile", str(u, "mobile"),
                "welfare", str(u, "welfare"), "usablemoney", str(u, "money")));
    }

    private JsonObject getParkingList(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        String type = s(p, "code").equals("income") ? "收入" : s(p, "code").equals("expenditure") ? "支出" : "";
        List<JsonObject> list = new ArrayList<>();
        JsonArray records = u.getAsJsonArray("records");
        for (int k = records.size() - 1; k >= 0; k--) {
            JsonObject r = records.get(k).getAsJsonObject();
            if (type.isEmpty() || type.equals(str(r, "type"))) list.add(r);
        }
        return ok(obj("list", page(list, p)));
    }

    private JsonObject rechargeParking(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        String paycode = s(p, "paycode");
        if (!paycode.equals("alipay") && !paycode.equals("wxpay")) throw fail("支付方式错误");
        BigDecimal amount = money(s(p, "amount"));
        if (amount.signum() <= 0) throw fail("充值金额错误");
        JsonObject o = obj("ordernumber", orderNumber("PT"), "user_id", num(u, "id"), "paycode", paycode,
                "amount", amount.toPlainString(), "status", 0, "createtime", now());
        orders.add(o);
        return ok(obj("paycode", paycode, "from", payHtml(o), "ordernumber", str(o, "ordernumber")));
    }

    private JsonObject getRechargeOrderStatus(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        JsonObject o = order(u, s(p, "ordernumber"));
        boolean paid = num(o, "status") == 1;
        return ok(obj("status", paid ? 1 : 0, "money", str(u, "money")), paid ? "充值成功" : "订单未支付");
    }

    /* ---------------- coupons, vouchers, gifts ---------------- */

    /** TicketType.mode: 1 未使用, 2 已使用, 3 已过期 */
    private static int ticketMode(boolean used, boolean expired) {
        return used ? 2 : expired ? 3 : 1;
    }

    private JsonObject counts(JsonArray items, boolean vouchers) {
        int[] n = new int[4];
        for (JsonElement e : items) n[mode(e.getAsJsonObject(), vouchers)]++;
        return obj("not_total", n[1], "use_total", n[2], "expire_total", n[3]);
    }

    private int mode(JsonObject item, boolean voucher) {
        boolean used = voucher ? money(item, "surplus_balance").signum() == 0 : num(item, "status") == 1;
        return ticketMode(used, expired(item));
    }

    private List<JsonObject> ofMode(JsonArray items, boolean vouchers, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) if (mode(e.getAsJsonObject(), vouchers) == i(p, "type", 1)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject getMyCouponNumber(Map<String, String> p) {
        return ok(counts(user(s(p, "token")).getAsJsonArray("coupons"), false));
    }

    private JsonObject getMyCoupon(Map<String, String> p) {
        return ok(obj("list", page(ofMode(user(s(p, "token")).getAsJsonArray("coupons"), false, p), p)));
    }

    private JsonObject getMyVoucherNumber(Map<String, String> p) {
        return ok(counts(user(s(p, "token")).getAsJsonArray("vouchers"), true));
    }

    private JsonObject getMyVoucher(Map<String, String> p) {
        return ok(obj("list", page(ofMode(user(s(p, "token")).getAsJsonArray("vouchers"), true, p), p)));
    }

    private boolean owns(JsonObject u, String key, String id) {
        for (JsonElement e : u.getAsJsonArray(key)) if (str(e.getAsJsonObject(), key.equals("gifts") ? "gift_id" : "coupon_id").equals(id)) return true;
        return false;
    }

    private JsonObject preferential(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : seedList("coupons")) {
            JsonObject item = c.deepCopy();
            put(item, "status", num(c, "stock") > 0 ? 1 : 0);
            put(item, "game_ids", num(game, "id"));
            put(item, "period_type", 0);
            put(item, "is_receive", owns(u, "coupons", str(c, "id")) ? 1 : 0);
            list.add(item);
        }
        return ok(obj("is_app_show", game.get("is_app_show"), "list", page(list, p)));
    }

    private JsonObject getCoupon(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        JsonObject c = seedItem("coupons", s(p, "coupon_id"), "优惠券");
        if (owns(u, "coupons", str(c, "id"))) throw fail("已领取过该优惠券");
        if (num(c, "stock") <= 0) throw fail("优惠券已领完");
        c.addProperty("stock", num(c, "stock") - 1);
        JsonObject mine = pick(c, "name", "amount", "threshold", "range", "endtime");
        put(mine, "id", nextId++);
        put(mine, "coupon_id", num(c, "id"));
        put(mine, "status", 0);
        u.getAsJsonArray("coupons").add(mine);
        return ok(null, "领取优惠券成功");
    }

    private JsonObject claimed(JsonObject u, String giftId) {
        for (JsonElement e : u.getAsJsonArray("gifts")) if (str(e.getAsJsonObject(), "gift_id").equals(giftId)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject getGiftList(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : seedList("gifts")) {
            JsonObject item = g.deepCopy();
            JsonObject mine = claimed(u, str(g, "id"));
            item.add("Instructions", item.remove("instructions"));
            put(item, "status", mine == null ? 0 : 1);
            put(item, "key", mine == null ? "" : str(mine, "key"));
            put(item, "gamename", str(game, "name"));
            list.add(item);
        }
        return ok(obj("total", list.size(), "list", page(list, p)));
    }

    private JsonObject getGiftCode(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        JsonObject g = seedItem("gifts", s(p, "gift_id"), "礼包");
        if (claimed(u, str(g, "id")) != null) throw fail("已领取过该礼包");
        if (expired(g)) throw fail("礼包已过期");
        if (num(g, "num") <= 0) throw fail("礼包已领完");
        g.addProperty("num", num(g, "num") - 1);
        String key = UUID.randomUUID().toString().substring(0, 8).toUpperCase() + "-" + nextId++;
        u.getAsJsonArray("gifts").add(obj("gift_id", num(g, "id"), "key", key));
        return ok(obj("key", key), "领取成功");
    }

    private JsonObject getMyGiftTotal(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        int usable = 0, expired = 0;
        for (JsonElement e : u.getAsJsonArray("gifts")) {
            if (expired(seedItem("gifts", str(e.getAsJsonObject(), "gift_id"), "礼包"))) expired++;
            else usable++;
        }
        return ok(obj("not_total", usable, "use_total", expired));
    }

    private JsonObject getMyGiftList(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("gifts")) {
            JsonObject g = seedItem("gifts", str(e.getAsJsonObject(), "gift_id"), "礼包");
            if (expired(g) != s(p, "type").equals("1")) continue;
            list.add(obj("id", num(g, "id"), "name", str(g, "name"), "icon", str(g, "icon"), "gamename", str(game, "name"),
                    "key", str(e.getAsJsonObject(), "key"), "starttime", str(g, "starttime"), "endtime", str(g, "endtime"),
                    "game_id", num(game, "id"), "Instructions", str(g, "instructions"), "content", str(g, "content")));
        }
        return ok(obj("list", page(list, p)));
    }

    /* ---------------- game tab, welfare, messages ---------------- */

    private JsonObject getGameCount(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        return ok(obj("gift_total", seedList("gifts").size(), "gift_already_total", u.getAsJsonArray("gifts").size(),
                "activity_total", seedList("activities").size(), "trading_total", seedList("trades").size(),
                "coupon_total", seedList("coupons").size(), "coupon_already_total", u.getAsJsonArray("coupons").size()));
    }

    private JsonObject getTransactionBannerDetil(Map<String, String> p) {
        user(s(p, "token"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : seedList("trades")) {
            JsonObject item = t.deepCopy();
            put(item, "game_name", str(game, "name"));
            list.add(item);
        }
        return ok(obj("total", list.size(), "list", page(list, p)));
    }

    private JsonObject getActivityList(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : seedList("activities")) {
            JsonObject item = a.deepCopy();
            item.remove("body");
            put(item, "game_id", num(game, "id"));
            put(item, "game_name", str(game, "name"));
            list.add(item);
        }
        return ok(obj("giftList", page(list, p)));
    }

    private JsonObject getActivityContent(Map<String, String> p) {
        JsonObject a = seedItem("activities", s(p, "activity_id"), "活动");
        return ok(obj("href", pageUrl("activity", str(a, "id"))));
    }

    private JsonObject getWelfare(Map<String, String> p) {
        return ok(obj("list", seed.get("welfare")));
    }

    private boolean isRead(JsonObject u, String key) {
        return u.getAsJsonArray("read").contains(new JsonPrimitive(key));
    }

    private void markRead(JsonObject u, String key) {
        if (!isRead(u, key)) u.getAsJsonArray("read").add(key);
    }

    private List<JsonObject> articles(JsonObject u, String seedKey, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : seedList(seedKey)) {
            JsonObject item = pick(a, "title", "description", "id", "type", "createtime");
            put(item, "is_read", isRead(u, kind + "|" + str(a, "id")) ? 1 : 0);
            list.add(item);
        }
        return list;
    }

    private JsonObject article(JsonObject u, String seedKey, String kind, String id) {
        JsonObject a = seedItem(seedKey, id, "文章");
        markRead(u, kind + "|" + str(a, "id"));
        JsonObject item = pick(a, "title", "description", "type", "createtime");
        put(item, "content", pageUrl(kind, str(a, "id")));
        return item;
    }

    private JsonObject getSysActivity(Map<String, String> p) {
        return ok(obj("list", page(articles(user(s(p, "token")), "sys_activities", "sysactivity"), p)));
    }

    private JsonObject getSysActivityDet(Map<String, String> p) {
        return ok(article(user(s(p, "token")), "sys_activities", "sysactivity", s(p, "article_id")));
    }

    private JsonObject getMessageList(Map<String, String> p) {
        List<JsonObject> list = articles(user(s(p, "token")), "messages", "message");
        int read = 0;
        for (JsonObject a : list) read += num(a, "is_read");
        return ok(obj("total", list.size(), "readTotal", read, "articleList", page(list, p)));
    }

    private JsonObject getMessageDet(Map<String, String> p) {
        return ok(obj("article", article(user(s(p, "token")), "messages", "message", s(p, "article_id"))));
    }

    private JsonObject getRedBall(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        int tidings = 0, gamedraw = 0;
        for (JsonObject a : articles(u, "messages", "message")) tidings += 1 - num(a, "is_read");
        for (JsonObject a : articles(u, "sys_activities", "sysactivity")) tidings += 1 - num(a, "is_read");
        for (JsonElement e : u.getAsJsonArray("opinions")) tidings += 1 - num(e.getAsJsonObject(), "is_read");
        for (JsonObject c : seedList("coupons")) if (num(c, "stock") > 0 && !owns(u, "coupons", str(c, "id"))) gamedraw++;
        for (JsonObject g : seedList("gifts")) if (num(g, "num") > 0 && !expired(g) && claimed(u, str(g, "id")) == null) gamedraw++;
        return ok(obj("tidings", tidings, "gamedraw", gamedraw));
    }

    /** 当前公告：最新一条 */
    private JsonObject getNotice(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        List<JsonObject> notices = seedList("notices");
        if (notices.isEmpty()) return ok(new JsonObject());
        return ok(obj("article", article(u, "notices", "notice", str(notices.get(notices.size() - 1), "id"))));
    }

    private JsonObject checkUpdate(Map<String, String> p) {
        JsonObject update = seed.getAsJsonObject("update");
        boolean newer = num(update, "version_code") > i(p, "version_code", Integer.MAX_VALUE);
        return ok(obj("version_name", str(update, "version_name"), "download_link", newer ? str(update, "link") : ""));
    }

    /* ---------------- customer service ---------------- */

    private JsonObject basicConfig(Map<String, String> p) {
        return ok(seed.get("customer"));
    }

    private JsonObject getQuestionType(Map<String, String> p) {
        return ok(obj("typeList", seed.get("question_types")));
    }

    private JsonObject getQuestionList(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : seedList("questions")) {
            if (!s(p, "type_id").isEmpty() && !s(p, "type_id").equals(str(q, "type_id"))) continue;
            JsonObject item = pick(q, "id", "title", "description", "createtime");
            put(item, "content", pageUrl("question", str(q, "id")));
            list.add(item);
        }
        return ok(obj("questionList", page(list, p)));
    }

    private JsonObject getQuestionContent(Map<String, String> p) {
        JsonObject q = seedItem("questions", s(p, "question_id"), "问题");
        JsonObject item = pick(q, "title", "createtime");
        put(item, "content", pageUrl("question", str(q, "id")));
        return ok(item);
    }

    private JsonObject subOpinion(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        if (s(p, "message").isEmpty()) throw fail("请输入反馈内容");
        u.getAsJsonArray("opinions").add(obj("id", nextId++, "message", s(p, "message"), "status", 0, "createtime", now(),
                "is_read", 1, "replymessage", "", "replycreatetime", ""));
        return ok(null, "反馈成功");
    }

    private JsonObject getFeedBackList(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : user(s(p, "token")).getAsJsonArray("opinions")) {
            list.add(pick(e.getAsJsonObject(), "id", "message", "status", "createtime", "is_read"));
        }
        return ok(obj("opinionList", page(list, p)));
    }

    private JsonObject getFeedBackDet(Map<String, String> p) {
        for (JsonElement e : user(s(p, "token")).getAsJsonArray("opinions")) {
            JsonObject o = e.getAsJsonObject();
            if (!str(o, "id").equals(s(p, "opinion_id"))) continue;
            o.addProperty("is_read", 1);
            return ok(obj("opinion", pick(o, "message", "replymessage", "createtime", "replycreatetime")));
        }
        throw fail("反馈不存在");
    }

    /* ---------------- rebates ---------------- */

    private BigDecimal recharged(String uid, long since) {
        BigDecimal sum = money("0");
        for (JsonObject o : orders) {
            if (num(o, "status") == 1 && uid.equals(str(o, "uid")) && num(o, "created") >= since) sum = sum.add(money(o, "orderamount"));
        }
        return sum;
    }

    private JsonObject getRebateApplyList(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        int status = i(p, "status", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rebates) {
            if (num(r, "user_id") == num(u, "id") && (status == 0 || num(r, "status") == (status == 4 ? 0 : status))) list.add(r);
        }
        return ok(obj("list", page(list, p)));
    }

    private JsonObject getGameAccountRechargeAmount(Map<String, String> p) {
        JsonObject sub = sub(user(s(p, "token")), "uid", s(p, "uid"));
        return ok(obj("money", recharged(str(sub, "uid"), i(p, "starttime", 0)).toPlainString()));
    }

    private JsonObject rebateApply(Map<String, String> p) {
        JsonObject u = user(s(p, "token"));
        JsonObject sub = sub(u, "uid", s(p, "uid"));
        JsonObject a = seedItem("activities", s(p, "bt_id"), "活动");
        BigDecimal amount = money(s(p, "recharge_money"));
        if (amount.signum() <= 0 || amount.compareTo(recharged(str(sub, "uid"), i(p, "starttime", 0))) > 0) throw fail("充值金额不符");
        if (s(p, "role_id").isEmpty() || s(p, "game_server").isEmpty()) throw fail("请填写区服和角色");
        for (JsonObject r : new ArrayList<>(rebates)) {
            if (!str(r, "uid").equals(str(sub, "uid")) || !str(r, "bt_id").equals(str(a, "id"))) continue;
            if (num(r, "status") != 2) throw fail("已提交过申请");
            rebates.remove(r);
        }
        JsonObject r = obj("id", nextId++, "uid", str(sub, "uid"), "user_id", num(u, "id"), "game_id", gameId(p),
                "game_server", s(p, "game_server"), "role_id", s(p, "role_id"), "role_name", s(p, "role_name"),
                "recharge_money", amount.toPlainString(), "recharge_time", now(), "apply_prop", s(p, "apply_prop"),
                "remarks", s(p, "remarks"), "status", 0, "createtime", now(), "bt_id", num(a, "id"), "finish_time", "",
                "updatetime", now(), "admin_remarks", "", "type_id", num(a, "bt_type_id"), "endtime", "",
                "starttime", s(p, "starttime"), "btordernumber", orderNumber("BT"), "btspendordernumber", "",
                "game_name", str(game, "name"), "icon", str(a, "icon"), "cp_id", 0, "title", str(a, "title"),
                "nickname", str(sub, "nickname"));
        rebates.add(r);
        return ok(null, "申请成功");
    }

    /* ---------------- QuataVan layer ---------------- */

    /** 渠道用户换取 QuataVan 用户：data{openId, token, isNew} */
    private JsonObject game_sdk_login(Map<String, String> p) {
        String uid = s(p, "platformOpenId");
        if (uid.isEmpty()) throw fail("platformOpenId 不能为空");
        String key = s(p, "channelCode") + "|" + uid;
        JsonObject user = qvUsers.get(key);
        boolean isNew = user == null;
        if (isNew) qvUsers.put(key, user = obj("openId", "qv" + nextId++, "platformOpenId", uid));
        user.addProperty("token", newToken());
        return ok(obj("openId", str(user, "openId"), "token", str(user, "token"), "isNew", isNew ? 1 : 0), "登录成功");
    }

    private JsonObject game_sdk_identify(Map<String, String> p) {
        for (JsonObject user : qvUsers.values()) {
            if (!str(user, "platformOpenId").equals(s(p, "platformOpenId")) && !str(user, "openId").equals(s(p, "platformOpenId"))) continue;
            if (!str(user, "token").equals(s(p, "identify"))) throw new Fail(TOKEN_EXPIRED, "登录已过期");
            user.addProperty("realName", s(p, "realName"));
            user.addProperty("pi", s(p, "pi"));
            user.addProperty("piStatus", i(p, "piStatus", 0));
            user.addProperty("isReal", s(p, "realName").isEmpty() ? 0 : 1);
            return ok(pick(user, "isReal", "pi", "piStatus", "realName"));
        }
        throw fail("用户不存在");
    }

    private JsonObject report(String name) {
        return ok(obj("count", received.get(name).size()));
    }

    private JsonObject game_sdk_report_device(Map<String, String> p) {
        return report("game_sdk_report_device");
    }

    private JsonObject game_sdk_report_register(Map<String, String> p) {
        return report("game_sdk_report_register");
    }

    private JsonObject game_sdk_report_role(Map<String, String> p) {
        return report("game_sdk_report_role");
    }

    private JsonObject game_sdk_report_payment(Map<String, String> p) {
        return report("game_sdk_report_payment");
    }

    /** 中转：url/headers/data 为 Base64，type 为 postJson、postForm 或 get；data.urlResData 为 Base64 的响应内容 */
    private JsonObject handle_request(Map<String, String> p) throws IOException {
        String url = unbase(s(p, "url")), headers = unbase(s(p, "headers")), data = unbase(s(p, "data")), type = s(p, "type");
        if (!url.startsWith("http")) throw fail("url 错误");
        StringBuilder form = new StringBuilder();
        if (!data.isEmpty() && !type.equals("postJson")) {
            JsonObject fields = JsonParser.parseString(data).getAsJsonObject();
            for (String k : fields.keySet()) {
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(k, "UTF-8")).append('=')
                        .append(URLEncoder.encode(fields.get(k).getAsString(), "UTF-8"));
            }
        }
        if (type.equals("get") && form.length() > 0) url += (url.contains("?") ? "&" : "?") + form;
        else if (!type.equals("postJson") && !type.equals("postForm") && !type.equals("get")) throw fail("type 错误");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (!headers.isEmpty()) {
            JsonObject h = JsonParser.parseString(headers).getAsJsonObject();
            for (String k : h.keySet()) c.setRequestProperty(k, h.get(k).getAsString());
        }
        if (!type.equals("get")) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type.equals("postJson") ? "application/json; charset=utf-8"
                    : "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write((type.equals("postJson") ? data : form.toString()).getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = c.getResponseCode();
        byte[] body = read(status < 400 ? c.getInputStream() : c.getErrorStream());
        return ok(obj("urlResData", Base64.getEncoder().encodeToString(body), "status", status));
    }

    private static String unbase(String value) {
        return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
