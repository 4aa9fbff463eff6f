// Stand-in for the app's backend server, which can't be had here. Tests and the start run it in-process on
// 127.0.0.1 at a free port and point http.proxyHost/http.proxyPort at it, so every request of the app reaches
// it with its full URL, whatever the host name. It routes by the path after /13, reads the JSON that
// Tool.getParams puts into the body parameter "data", and answers {"ret":1,"msg":"…","data":…} computed from
// its in-memory state ("ret":0 with a message where the request is wrong). Sign-in is a plain stand-in:
// accounts live in memory, and no SMS can be sent: getCode keeps the code, tests read it with codeFor and
// the start prints it. Messages, how-to-use entries, hot-topic posts, poster templates, materials and the
// packages on sale come from stubs/seed.json, the pictures they name from stubs/images; uploaded files are kept
// and served back under the path the upload answered. Billing is a plain stand-in: prePay
// makes an order that nothing ever pays. Gold is the app's own currency: a new account holds none, only a test's
// own call to credit adds some, and buy succeeds only when the account holds enough.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Each request goes through handle, which tidies the path and serves stub pictures, uploads and
 * HTML pages first. Otherwise it passes the decoded "data" object to a route while holding the
 * server's lock. Routes read and change the shared accounts, codes, verified keys, posts and
 * uploads, and answer builds the map that Gson writes back. Call start before useAsProxy; stop
 * clears the proxy properties again.
 */
public class BackendServer {
    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    /**
     * Handlers by path, after the /13 prefix is gone; each runs under the server lock, so they use
     * the maps below without locking further.
     */
    private final Map<String, Function<JsonObject, Map<String, Object>>> routes = new HashMap<>();
    private final Map<String, Function<String, String>> pages = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final JsonObject seed;
    /** the hot-topic posts, newest first: those published, then the seed's */
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * Codes are keyed "type:phone", so a type 1 code can't pass checkCode for type 2; lastCodes
     * keeps only the newest code per phone, for codeFor.
     */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /**
     * Keys "type:phone" that passed checkCode; registe, forgetPWD and resetPhone each remove the
     * key, so one check allows a single use.
     */
    private final Set<String> verified = new HashSet<>();
    private BiConsumer<String, String> codeListener = (phone, code) -> { };
    private int nextId = 1;

    static class Account {
        String id;
        String phone;
        String password;
        String nikename;
        String headImg;
        int account;
        boolean isMember;
        int memberDay;
        String qqOpenId;
        String wxOpenId;
        final List<Map<String, Object>> bills = new ArrayList<>();
        /** what was bought with gold, as "tradeType:targetId" */
        final Set<String> bought = new HashSet<>();
        /** the poster templates collected, newest first */
        final List<String> collected = new ArrayList<>();
    }

    private BackendServer() throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement post : seed.getAsJsonArray("posts")) {
            posts.add(post.getAsJsonObject());
        }
        // Port 0 lets the system pick a free port, which useAsProxy reads back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        routes.put("/rest/appuser/login2.shtml", this::login2);
        routes.put("/rest/appuser/registe.shtml", this::registe);
        routes.put("/rest/appuser/registeBythred.shtml", this::registeBythred);
        routes.put("/rest/appuser/getCode.shtml", this::getCode);
        routes.put("/rest/appuser/checkCode.shtml", this::checkCode);
        routes.put("/rest/appuser/forgetPWD.shtml", this::forgetPWD);
        routes.put("/rest/appuser/resetPWD.shtml", this::resetPWD);
        routes.put("/rest/appuser/resetPhone.shtml", this::resetPhone);
        routes.put("/rest/appuser/edit.shtml", this::edit);
        routes.put("/rest/appuser/exit.shtml", req -> answer(1, "退出成功", null));
        routes.put("/rest/appuser/findMessages.shtml", req -> answer(1, "查询成功", list("messages")));
        routes.put("/rest/appuser/listInstruction.shtml", req -> answer(1, "查询成功", list("instructions")));
        routes.put("/rest/appuser/feedback.shtml", this::feedback);
        routes.put("/admin/addImage.shtml", req -> answer(0, "没有文件", null));
        routes.put("/rest/appuser/getAccount.shtml", this::getAccount);
        routes.put("/rest/appuser/findRechargeList.shtml", this::findRechargeList);
        routes.put("/pay/prePay.shtml", this::prePay);
        routes.put("/rest/appuser/findMyBill.shtml", this::findMyBill);
        routes.put("/rest/appuser/buy.shtml", this::buy);
        routes.put("/rest/poster/download.shtml", this::downloadPoster);
        routes.put("/rest/poster/checkBuyer.shtml", this::checkBuyer);
        routes.put("/rest/poster/findType.shtml", this::findType);
        routes.put("/rest/material/findMaterial.shtml", this::findMaterial);
        routes.put("/rest/material/download.shtml", this::downloadMaterial);
        routes.put("/rest/microblog/findList.shtml", this::findList);
        routes.put("/rest/microblog/publish.shtml", this::publish);
        routes.put("/rest/poster/findByType.shtml", this::findByType);
        routes.put("/rest/poster/collect.shtml", this::collect);
        routes.put("/rest/poster/unfavorite.shtml", this::unfavorite);
        routes.put("/rest/poster/listMyCollection.shtml", req -> myPosters(req, true));
        routes.put("/rest/poster/listMyPayed.shtml", req -> myPosters(req, false));
        pages.put("/admin/getMessage.shtml", id -> page("messages", id));
        pages.put("/admin/getInstruction.shtml", id -> page("instructions", id));
        pages.put("/sampleapp", id -> "<html><body><h1>给我们评分</h1></body></html>");
        pages.put("/admin/getShareBlog.shtml", this::shareBlog);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    /** Points the JVM's HTTP proxy at this server, so the app's requests to any host reach it. */
    public BackendServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        return this;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Called with (phone, code) for each code that getCode makes. */
    public void onCode(BiConsumer<String, String> listener) {
        // The listener runs on the request's thread while the server lock is held.
        codeListener = listener;
    }

    /** The code that getCode made last for this phone; null if none. */
    public synchronized String codeFor(String phone) {
        return lastCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Collapses repeated slashes, so "//13//rest/x" becomes "/13/rest/x", and then the "/13"
        // prefix is dropped, giving "/rest/x".
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        if (path.startsWith("/13/")) {
            path = path.substring(3);
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (path.startsWith("/images/") && Files.isRegularFile(Paths.get("stubs" + path))) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs" + path)));
            return;
        }
        synchronized (this) {
            if (uploads.containsKey(path)) {
                send(exchange, 200, "image/png", uploads.get(path));
                return;
            }
        }
        if (pages.containsKey(path)) {
            String query = exchange.getRequestURI().getQuery();
            // Only a leading "id=" is stripped: "id=7" gives "7", and any other query is passed on
            // whole.
            String id = query == null ? "" : query.replaceFirst("^id=", "");
            send(exchange, 200, "text/html;charset=utf-8", pages.get(path).apply(id).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Function<JsonObject, Map<String, Object>> route = routes.get(path);
        if (route == null) {
            send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> answer;
        synchronized (this) {
            // Only addImage with a multipart body reads files; any other addImage request falls to
            // its route, which answers that there is no file.
            if (path.equals("/admin/addImage.shtml") && type != null && type.startsWith("multipart/form-data")) {
                String query = exchange.getRequestURI().getRawQuery();
                answer = addImage(requestData(query == null ? "" : query), multipart(body, type.replaceFirst(".*boundary=", "")));
            } else {
                answer = route.apply(requestData(new String(body, StandardCharsets.UTF_8)));
            }
        }
        send(exchange, 200, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Gives the JSON of the first "data" pair in form-encoded text, or an empty object when there
     * is none; JSON that is not an object also gives an empty object.
     */
    private static JsonObject requestData(String body) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("data")) {
                return json(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return new JsonObject();
    }

    private static JsonObject json(String text) {
        JsonElement json = JsonParser.parseString(text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** The parts of a multipart body: each part's name, its file name (null for a field) and its bytes. */
    private static List<String[]> multipart(byte[] body, String boundary) {
        List<String[]> parts = new ArrayList<>();
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split, and getBytes
        // with the same charset restores them exactly.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String name = head.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
            String file = head.contains("filename=\"") ? head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
            // The two characters dropped at the end are the CRLF that comes before the next
            // boundary.
            parts.add(new String[] {name, file, part.substring(split + 4, part.length() - 2)});
        }
        return parts;
    }

    /**
     * addImage: keeps each "files" part under /upload/<folder>/ and answers their paths joined by ';'. The "data"
     * field comes in the query (as xUtils sends it beside files) or as a part.
     */
    private Map<String, Object> addImage(JsonObject req, List<String[]> parts) {
        List<String> paths = new ArrayList<>();
        for (String[] part : parts) {
            if ("data".equals(part[0])) {
                // The field's chars go back to their bytes and are read as UTF-8, so non-ASCII
                // text in it decodes correctly.
                req = json(new String(part[2].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        for (String[] part : parts) {
            if ("files".equals(part[0]) && part[1] != null) {
                String name = part[1].contains(".") ? part[1].substring(part[1].lastIndexOf('.')) : "";
                // Files are numbered by the count of uploads so far: if none have been kept yet,
                // "a.jpg" sent to folder "head" is kept as /upload/head/1.jpg.
                String path = "/upload/" + str(req, "folder") + "/" + (uploads.size() + 1) + name;
                uploads.put(path, part[2].getBytes(StandardCharsets.ISO_8859_1));
                paths.add(path);
            }
        }
        if (paths.isEmpty()) {
            return answer(0, "没有文件", null);
        }
        return answer(1, "上传成功", String.join(";", paths));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String str(JsonObject data, String key) {
        JsonElement e = data.get(key);
        // A missing key and JSON null both give "", so handlers compare with "" and need no null
        // check.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> answer(int ret, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret", ret);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String phone, String nikename) {
        Account a = new Account();
        // prePay's order numbers share this counter, so account ids can skip values.
        a.id = String.valueOf(nextId++);
        a.phone = phone;
        a.nikename = nikename;
        a.headImg = "";
        accounts.put(a.id, a);
        return a;
    }

    /** What a login answers: the account and its counts. */
    private Map<String, Object> loginData(Account a) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", a.id);
        user.put("phone", a.phone);
        user.put("nikename", a.nikename);
        user.put("headImg", a.headImg);
        user.put("account", a.account);
        user.put("isMember", a.isMember);
        user.put("memberDay", a.memberDay);
        user.put("qqOpenId", a.qqOpenId);
        user.put("wxOpenId", a.wxOpenId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", user);
        data.put("messages", 0);
        data.put("collected", a.collected.size());
        return data;
    }

    private Map<String, Object> login2(JsonObject req) {
        Account a = byPhone(str(req, "phone"));
        if (a == null) {
            return answer(0, "该手机号未注册", null);
        }
        if (!a.password.equals(str(req, "password"))) {
            return answer(0, "密码错误", null);
        }
        return answer(1, "登录成功", loginData(a));
    }

    private Map<String, Object> registeBythred(JsonObject req) {
        // wxOpenId is used whenever it is present. An account with that open id logs in; otherwise
        // a new one is made, with no phone or password.
        String key = req.has("wxOpenId") ? "wxOpenId" : req.has("qqOpenId") ? "qqOpenId" : null;
        String openId = key == null ? "" : str(req, key);
        if (openId.isEmpty()) {
            return answer(0, "登录失败", null);
        }
        for (Account a : accounts.values()) {
            if (openId.equals("wxOpenId".equals(key) ? a.wxOpenId : a.qqOpenId)) {
                return answer(1, "登录成功", loginData(a));
            }
        }
        Account a = newAccount(null, str(req, "nikename"));
        if ("wxOpenId".equals(key)) {
            a.wxOpenId = openId;
        } else {
            a.qqOpenId = openId;
        }
        return answer(1, "登录成功", loginData(a));
    }

    private Map<String, Object> getCode(JsonObject req) {
        String phone = str(req, "phone");
        String type = str(req, "type");
        boolean registered = byPhone(phone) != null;
        // Type 1 needs a phone that is not registered (registering or rebinding); any other type
        // needs one that is.
        if ("1".equals(type) && registered) {
            return answer(0, "该手机号已注册", null);
        }
        if (!"1".equals(type) && !registered) {
            return answer(0, "该手机号未注册", null);
        }
        // %06d keeps leading zeros, so 4821 becomes "004821".
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + phone, code);
        lastCodes.put(phone, code);
        codeListener.accept(phone, code);
        return answer(1, "验证码已发送", null);
    }

    private Map<String, Object> checkCode(JsonObject req) {
        String key = str(req, "type") + ":" + str(req, "phone");
        String code = codes.get(key);
        if (code == null || !code.equals(str(req, "code"))) {
            return answer(0, "验证码错误", null);
        }
        verified.add(key);
        return answer(1, "验证成功", null);
    }

    private Map<String, Object> registe(JsonObject req) {
        String phone = str(req, "phone");
        if (byPhone(phone) != null) {
            return answer(0, "该手机号已注册", null);
        }
        if (!verified.remove("1:" + phone)) {
            return answer(0, "请先验证手机号", null);
        }
        Account a = newAccount(phone, phone);
        a.password = str(req, "password");
        return answer(1, "注册成功", loginData(a));
    }

    private Map<String, Object> forgetPWD(JsonObject req) {
        String phone = str(req, "phone");
        Account a = byPhone(phone);
        if (a == null) {
            return answer(0, "该手机号未注册", null);
        }
        if (!verified.remove("2:" + phone)) {
            return answer(0, "请先验证手机号", null);
        }
        a.password = str(req, "password");
        return answer(1, "修改成功", null);
    }

    private Map<String, Object> resetPWD(JsonObject req) {
        Account a = accounts.get(str(req, "id"));
        if (a == null) {
            return answer(0, "用户不存在", null);
        }
        // An account made by third-party login has no password, so it never passes this check.
        if (a.password == null || !a.password.equals(str(req, "oldpwd"))) {
            return answer(0, "原密码错误", null);
        }
        a.password = str(req, "password");
        return answer(1, "修改成功", null);
    }

    private Map<String, Object> resetPhone(JsonObject req) {
        Account a = accounts.get(str(req, "id"));
        String phone = str(req, "phone");
        if (a == null) {
            return answer(0, "用户不存在", null);
        }
        if (byPhone(phone) != null) {
            return answer(0, "该手机号已注册", null);
        }
        if (!verified.remove("1:" + phone)) {
            return answer(0, "请先验证手机号", null);
        }
        a.phone = phone;
        a.password = str(req, "password");
        return answer(1, "绑定成功", null);
    }

    /** edit: changes each of nikename, headImg, qqOpenId and wxOpenId that the request gives. */
    private Map<String, Object> edit(JsonObject req) {
        Account a = accounts.get(str(req, "id"));
        if (a == null) {
            return answer(0, "用户不存在", null);
        }
        if (req.has("nikename")) {
            a.nikename = str(req, "nikename");
        }
        if (req.has("headImg")) {
            a.headImg = str(req, "headImg");
        }
        if (req.has("qqOpenId")) {
            a.qqOpenId = str(req, "qqOpenId");
        }
        if (req.has("wxOpenId")) {
            a.wxOpenId = str(req, "wxOpenId");
        }
        return answer(1, "修改成功", null);
    }

    private Map<String, Object> feedback(JsonObject req) {
        if (str(req, "content").trim().isEmpty()) {
            return answer(0, "反馈内容不能为空", null);
        }
        return answer(1, "感谢您的反馈", null);
    }

    /** A seed list as the app's list answers carry it: {"list":[…]}. */
    private Map<String, Object> list(String name) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", seed.getAsJsonArray(name));
        return data;
    }

    /** The page of one seed entry: its title and content. */
    private String page(String name, String id) {
        JsonObject e = byId(seed.getAsJsonArray(name), id);
        if (e == null) {
            return "<html><body>not found</body></html>";
        }
        return "<html><body><h1>" + str(e, "title") + "</h1><p>" + str(e, "content") + "</p></body></html>";
    }

    /** Test hook: adds gold to the account (as a paid recharge would) and writes it in the bill. */
    public synchronized void credit(String userId, int gold) {
        Account a = accounts.get(userId);
        a.account += gold;
        bill(a, "充值", gold);
    }

    private static void bill(Account a, String name, int num) {
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("name", name);
        bill.put("num", num);
        bill.put("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        a.bills.add(0, bill);
    }

    private Map<String, Object> getAccount(JsonObject req) {
        Account a = accounts.get(str(req, "userId"));
        if (a == null) {
            return answer(0, "用户不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("account", a.account);
        data.put("isMember", a.isMember);
        data.put("memberDay", a.memberDay);
        return answer(1, "查询成功", data);
    }

    private Map<String, Object> findRechargeList(JsonObject req) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("goods", seed.getAsJsonObject("goods").getAsJsonArray(str(req, "type")));
        return answer(1, "查询成功", data);
    }

    /** The package of that id, of any type; null if none. */
    private JsonObject goods(String id) {
        for (Map.Entry<String, JsonElement> type : seed.getAsJsonObject("goods").entrySet()) {
            JsonObject g = byId(type.getValue().getAsJsonArray(), id);
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    /** prePay: an order for the package, as Alipay's order string or WeChat's pay request; it stays unpaid. */
    private Map<String, Object> prePay(JsonObject req) {
        JsonObject g = goods(str(req, "targetId"));
        if (accounts.get(str(req, "userId")) == null || g == null) {
            return answer(0, "订单生成失败", null);
        }
        String order = String.valueOf(System.currentTimeMillis()) + nextId++;
        if ("wx".equals(str(req, "payment"))) {
            Map<String, Object> pay = new LinkedHashMap<>();
            pay.put("appid", "YOUR_WECHAT_APP_ID");
            pay.put("partnerid", "thirteen");
            pay.put("prepayid", order);
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", Integer.toHexString(random.nextInt()));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // sign is just the hex of this map's own hashCode.
            pay.put("sign", Integer.toHexString(pay.hashCode()));
            return answer(1, "下单成功", pay);
        }
        return answer(1, "下单成功", "out_trade_no=" + order + "&subject=" + str(g, "name") + "&total_amount=" + str(g, "amount"));
    }

    private Map<String, Object> findMyBill(JsonObject req) {
        Account a = accounts.get(str(req, "userId"));
        if (a == null) {
            return answer(0, "用户不存在", null);
        }
        return answer(1, "查询成功", paged(a.bills, req, 10));
    }

    /** The entry of that id in the array; null if none. */
    private static JsonObject byId(Iterable<? extends JsonElement> array, String id) {
        for (JsonElement e : array) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A poster template's item of that id (its watermark, say); null if none. */
    private JsonObject posterItem(String id) {
        for (JsonElement poster : seed.getAsJsonArray("posters")) {
            JsonObject item = byId(poster.getAsJsonObject().getAsJsonArray("list"), id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * buy: pays with gold. tradeType 201 is membership (a type 2 package: its num is days), 202 a poster
     * template, 203 a material, 2021 a poster's official watermark removed.
     */
    private Map<String, Object> buy(JsonObject req) {
        Account a = accounts.get(str(req, "userId"));
        String tradeType = str(req, "tradeType");
        String targetId = str(req, "targetId");
        JsonObject target = "201".equals(tradeType) ? goods(targetId) : "2021".equals(tradeType) ? posterItem(targetId)
                : "202".equals(tradeType) ? byId(seed.getAsJsonArray("posters"), targetId)
                : "203".equals(tradeType) ? byId(seed.getAsJsonArray("materials"), targetId) : null;
        if (a == null || target == null) {
            return answer(0, "购买失败", null);
        }
        // The check and the deduction happen in one locked call, so two buys can't both spend the
        // same gold.
        int worth = target.get("worth").getAsInt();
        if (a.account < worth) {
            return answer(0, "当前金币不足", null);
        }
        a.account -= worth;
        // The bought set never shrinks, so buying the same item again takes its gold again.
        a.bought.add(tradeType + ":" + targetId);
        if ("201".equals(tradeType)) {
            a.isMember = true;
            a.memberDay += target.get("num").getAsInt();
            bill(a, "开通会员" + target.get("num").getAsInt() + "天", -worth);
        } else {
            bill(a, "202".equals(tradeType) ? "购买海报模板" : "203".equals(tradeType) ? "购买素材" : "去除官方水印", -worth);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("amount", a.account);
        data.put("memberDay", a.memberDay);
        return answer(1, "购买成功", data);
    }

    /** download: a poster template to edit, with its items. */
    private Map<String, Object> downloadPoster(JsonObject req) {
        JsonObject poster = byId(seed.getAsJsonArray("posters"), str(req, "posterId"));
        if (poster == null) {
            return answer(0, "海报不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : new String[] {"width", "height", "temp", "background", "list"}) {
            data.put(key, poster.get(key));
        }
        return answer(1, "查询成功", data);
    }

    /** checkBuyer: whether the user has paid to remove that official watermark. */
    private Map<String, Object> checkBuyer(JsonObject req) {
        Account a = accounts.get(str(req, "userId"));
        if (a == null) {
            return answer(0, "请先登录", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("payed", a.bought.contains("2021:" + str(req, "targetId")));
        return answer(1, "查询成功", data);
    }

    /** One page of the list: {"totalPage","list"}, the page and its size as the request gives them. */
    private static Map<String, Object> paged(List<?> all, JsonObject req, int defaultSize) {
        // Pages start at 1, and 0 or less is read as 1. With 23 items and size 10, totalPage is 3,
        // page 3 holds items 21 to 23, and page 4 is empty.
        int page = Math.max(1, req.has("page") ? req.get("page").getAsInt() : 1);
        int size = req.has("pageSize") ? req.get("pageSize").getAsInt() : defaultSize;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalPage", (all.size() + size - 1) / size);
        data.put("list", new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
        return data;
    }

    /** A template as the lists show it, with what this user (null: nobody) has bought and collected. */
    private static Map<String, Object> listed(Account a, JsonObject poster) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String key : new String[] {"id", "image", "width", "height", "worth"}) {
            item.put(key, poster.get(key));
        }
        item.put("payed", a != null && a.bought.contains("202:" + str(poster, "id")) ? 1 : 0);
        item.put("collected", a != null && a.collected.contains(str(poster, "id")) ? 1 : 0);
        return item;
    }

    private Map<String, Object> findType(JsonObject req) {
        Map<String, Object> data = new LinkedHashMap<>();
        JsonElement types = seed.getAsJsonObject("posterTypes").get(str(req, "type"));
        data.put("list", types == null ? new JsonArray() : types);
        return answer(1, "查询成功", data);
    }

    private Map<String, Object> findByType(JsonObject req) {
        Account a = accounts.get(str(req, "userId"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonElement poster : seed.getAsJsonArray("posters")) {
            if (str(req, "typeId").equals(str(poster.getAsJsonObject(), "typeId"))) {
                all.add(listed(a, poster.getAsJsonObject()));
            }
        }
        return answer(1, "查询成功", paged(all, req, 10));
    }

    private Map<String, Object> collect(JsonObject req) {
        Account a = accounts.get(str(req, "userId"));
        String id = str(req, "posterId");
        if (a == null || byId(seed.getAsJsonArray("posters"), id) == null) {
            return answer(0, "收藏失败", null);
        }
        if (a.collected.contains(id)) {
            return answer(0, "已收藏", null);
        }
        a.collected.add(0, id);
        return answer(1, "收藏成功", null);
    }

    private Map<String, Object> unfavorite(JsonObject req) {
        Account a = accounts.get(str(req, "userId"));
        if (a == null || !a.collected.remove(str(req, "posterId"))) {
            return answer(0, "未收藏", null);
        }
        return answer(1, "取消收藏成功", null);
    }

    /** listMyCollection (collected) or listMyPayed: the templates the user collected or bought. */
    private Map<String, Object> myPosters(JsonObject req, boolean collected) {
        Account a = accounts.get(str(req, "userId"));
        if (a == null) {
            return answer(0, "请先登录", null);
        }
        List<Map<String, Object>> all = new ArrayList<>();
        if (collected) {
            for (String id : a.collected) {
                all.add(listed(a, byId(seed.getAsJsonArray("posters"), id)));
            }
        } else {
            for (JsonElement poster : seed.getAsJsonArray("posters")) {
                if (a.bought.contains("202:" + str(poster.getAsJsonObject(), "id"))) {
                    all.add(listed(a, poster.getAsJsonObject()));
                }
            }
        }
        return answer(1, "查询成功", paged(all, req, 10));
    }

    /** findMaterial: the materials of a type, 1 watermarks, 2 stickers, 3 labels, 4 frames; payed when bought. */
    private Map<String, Object> findMaterial(JsonObject req) {
        Account a = accounts.get(str(req, "userId"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject();
            if (str(req, "type").equals(str(m, "type"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                for (String key : new String[] {"id", "image", "worth"}) {
                    item.put(key, m.get(key));
                }
                item.put("payed", a != null && a.bought.contains("203:" + str(m, "id")) ? 1 : 0);
                all.add(item);
            }
        }
        return answer(1, "查询成功", paged(all, req, 15));
    }

    /** download: a material's picture and, for a frame, its eight pieces; a paid one for members and buyers. */
    private Map<String, Object> downloadMaterial(JsonObject req) {
        Account a = accounts.get(str(req, "userId"));
        JsonObject m = byId(seed.getAsJsonArray("materials"), str(req, "materialId"));
        if (m == null) {
            return answer(0, "素材不存在", null);
        }
        // A member with days left gets any material; anyone else needs a worth of 0 or a 203
        // purchase.
        boolean member = a != null && a.isMember && a.memberDay > 0;
        if (m.get("worth").getAsInt() > 0 && !member && (a == null || !a.bought.contains("203:" + str(m, "id")))) {
            return answer(0, "请先购买该素材", null);
        }
        List<Map<String, Object>> pieces = new ArrayList<>();
        if (m.has("pieces")) {
            Map<String, Object> frame = new LinkedHashMap<>();
            for (String key : new String[] {"top_left", "lefts", "bottom_left", "bottoms", "bottom_right", "rights", "top_right", "tops"}) {
                frame.put(key, str(m, "pieces"));
            }
            pieces.add(frame);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("temp", str(m, "image"));
        data.put("list", pieces);
        return answer(1, "下载成功", data);
    }

    /** findList: the hot-topic posts, newest first, or one user's ("userId"). */
    private Map<String, Object> findList(JsonObject req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts) {
            if (str(req, "userId").isEmpty() || str(req, "userId").equals(str(post, "userId"))) {
                found.add(post);
            }
        }
        return answer(1, "查询成功", paged(found, req, 10));
    }

    /** publish: a post of text (type 1) or of text and photos (type 2, "url" the uploaded photos). */
    private Map<String, Object> publish(JsonObject req) {
        Account a = accounts.get(str(req, "userId"));
        if (a == null) {
            return answer(0, "请先登录", null);
        }
        if (str(req, "content").trim().isEmpty() && str(req, "url").isEmpty()) {
            return answer(0, "内容不能为空", null);
        }
        JsonObject post = new JsonObject();
        post.addProperty("id", "p" + System.nanoTime());
        post.addProperty("userId", a.id);
        post.addProperty("nikename", a.nikename);
        post.addProperty("head_img", a.headImg);
        post.addProperty("content", str(req, "content"));
        post.addProperty("url", "2".equals(str(req, "type")) ? str(req, "url") : "");
        post.addProperty("create_date", System.currentTimeMillis());
        // Added at the front, so findList shows it first.
        posts.add(0, post);
        return answer(1, "发表成功", null);
    }

    /** The shared page of a post: its writer and text. */
    private String shareBlog(String id) {
        JsonObject post = byId(posts, id);
        if (post == null) {
            return "<html><body>not found</body></html>";
        }
        return "<html><body><h1>" + str(post, "nikename") + "</h1><p>" + str(post, "content") + "</p></body></html>";
    }
}
