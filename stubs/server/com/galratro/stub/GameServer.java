// Stand-in for the game's server, which can't be had here.
// Answers the SDK's API calls on 127.0.0.1 (accounts kept in memory) and serves plain HTML pages.
package com.galratro.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike the game's real server, everything here lives in memory: accounts, sessions and tokens
 * are lost when the server stops, and it listens only on the loopback address.
 */
public class GameServer {

    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("pay", "支付");
        PAGES.put("user_center", "用户中心");
        PAGES.put("user_protocol", "用户协议");
        PAGES.put("privacy", "隐私政策");
        PAGES.put("kf", "在线客服");
        PAGES.put("notice", "公告");
        PAGES.put("game", "游戏");
        PAGES.put("update", "更新");
    }

    private static class Account {
        String account;
        String password; // null for a phone account
        String tel = "";
        String loginToken = "lt_" + UUID.randomUUID().toString().replace("-", "");
        String uid;
        boolean banned;
        boolean certified;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // named accounts, by name
    private final Map<String, Account> phones = new LinkedHashMap<>();   // phone accounts, by number
    private final Map<String, Account> sessions = new HashMap<>();       // by access_token
    private final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
    private HttpServer server;
    private int nextUid = 10001;
    private int nextOrder = 1;
    private String disableFunc = "0";
    private int updateType = 0;
    private String updateTips = "";
    private String updateUrl = "";

    /** Starts a server on 127.0.0.1:port (0 = any free port; see url()). */
    public static GameServer start(int port) {
        GameServer gs = new GameServer();
        try {
            gs.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        gs.server.createContext("/", gs::handle);
        gs.server.start();
        return gs;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addAccount(String account, String password) {
        newAccount(account, password, "");
    }

    public synchronized void ban(String account) {
        Account a = accounts.containsKey(account) ? accounts.get(account) : phones.get(account);
        if (a != null) {
            a.banned = true;
        }
    }

    public synchronized void setDisableFunc(String disableFunc) {
        this.disableFunc = disableFunc;
    }

    public synchronized void setUpdate(int type, String tips, String url) {
        this.updateType = type;
        this.updateTips = tips;
        this.updateUrl = url;
    }

    /** The params of each request received on path, in order. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(path);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            requests.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(p);
            // Each page, pay and user_center included, is only a heading with the request's
            // parameters listed under it, with none of a real page's content.
            if (path.startsWith("/page/") && PAGES.containsKey(path.substring(6))) {
                send(ex, 200, "text/html; charset=utf-8", page(PAGES.get(path.substring(6)), p));
                return;
            }
            String json = api(path, p);
            if (json == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            } else {
                send(ex, 200, "application/json; charset=utf-8", json);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private synchronized String api(String path, Map<String, String> p) {
        switch (path) {
            case "/sdk/init": {
                Map<String, Object> feedback = new LinkedHashMap<>();
                feedback.put("tel", Arrays.asList("400-000-0000"));
                feedback.put("qq", Arrays.asList("800000"));
                feedback.put("h5kf_url", url() + "/page/kf");
                feedback.put("time_range", "9:00-21:00");
                feedback.put("wechat", "zk_service");
                return ok(map("disable_func", disableFunc, "feedback", feedback));
            }
            case "/user/login": {
                String tel = get(p, "tel");
                String token = get(p, "login_token");
                String password = get(p, "password");
                Account a = tel.isEmpty() ? accounts.get(get(p, "account")) : phones.get(tel);
                if (a == null) {
                    if (!tel.isEmpty() || !"1".equals(get(p, "register"))) {
                        return fail("账号不存在");
                    }
                    a = newAccount(get(p, "account"), password, "");
                } else if (tel.isEmpty() ? !(password.equals(a.password) || token.equals(a.loginToken))
                        : !token.equals(a.loginToken)) {
                    return fail("密码错误");
                }
                return ok(session(a));
            }
            // The number is read straight from the token after the onekey: prefix, with no call to
            // a carrier service, which the real one-tap sign-in needs to turn a token into a
            // number.
            case "/user/oauth": {
                String token = get(p, "access_token");
                String number = token.startsWith("onekey:") ? token.substring(7) : "";
                if (!"qphone".equals(get(p, "type")) || number.isEmpty()) {
                    return fail("一键登录失败");
                }
                Account a = phones.get(number);
                return ok(session(a != null ? a : newAccount(number, null, number)));
            }
            case "/user/check_ban": {
                Account a = byLoginToken(get(p, "login_token"));
                if (a == null) {
                    return fail("登录已失效");
                }
                return a.banned ? fail("该账号已被封禁") : ok(map());
            }
            case "/user/report_event":
                return ok(map());
            case "/user/center_info": {
                Account a = sessions.get(get(p, "access_token"));
                if (a == null) {
                    return fail("登录已失效");
                }
                return ok(map("union_user_id", a.uid, "union_user_account", a.account, "tel", a.tel,
                        "is_certified", a.certified));
            }
            case "/user/bind_phone": {
                String phone = get(p, "phone");
                if (!phone.matches("1\\d{10}")) {
                    return fail("手机号格式不正确");
                }
                Account a = sessions.get(get(p, "access_token"));
                if (a != null) {
                    a.tel = phone;
                }
                return ok(map("tel", phone));
            }
            // No identity check is made here: any name with an 18-character id number passes,
            // whereas real-name certification verifies the person.
            case "/user/certify": {
                if (get(p, "real_name").isEmpty() || get(p, "id_number").isEmpty()) {
                    return fail("请填写姓名和身份证号");
                }
                if (get(p, "id_number").length() != 18) {
                    return fail("身份证号格式不正确");
                }
                Account a = sessions.get(get(p, "access_token"));
                if (a != null) {
                    a.certified = true;
                }
                return ok(map());
            }
            case "/app/update":
                return ok(map("type", updateType, "tips", updateTips, "url", updateUrl));
            // No payment is taken: pay_url leads only to the plain page above, and /pay/upload
            // echoes the given order number or makes one up.
            case "/pay/config": {
                if (sessions.get(get(p, "access_token")) == null) {
                    return fail("登录已失效");
                }
                String orderNo = orderNo(p);
                return ok(map("pay_url", url() + "/page/pay?order_no=" + URLEncoder.encode(orderNo, StandardCharsets.UTF_8)));
            }
            case "/pay/upload":
                return ok(map("order_no", orderNo(p)));
            default:
                return null;
        }
    }

    private Account newAccount(String name, String password, String tel) {
        Account a = new Account();
        a.account = name;
        a.password = password;
        a.tel = tel;
        a.uid = String.valueOf(nextUid++);
        (password == null ? phones : accounts).put(name, a);
        return a;
    }

    private Account byLoginToken(String token) {
        List<Account> all = new ArrayList<>(accounts.values());
        all.addAll(phones.values());
        for (Account a : all) {
            if (a.loginToken.equals(token)) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> session(Account a) {
        String accessToken = "at_" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(accessToken, a);
        return map("login_token", a.loginToken, "union_user_id", a.uid, "union_user_account", a.account,
                "access_token", accessToken, "is_vip", false, "tel", a.tel);
    }

    private String orderNo(Map<String, String> p) {
        String orderNo = get(p, "order_no");
        return orderNo.isEmpty() ? "zk" + System.currentTimeMillis() + (nextOrder++) : orderNo;
    }

    private String ok(Map<String, Object> data) {
        return gson.toJson(map("code", 0, "msg", "ok", "data", data));
    }

    private String fail(String msg) {
        return gson.toJson(map("code", 1, "msg", msg, "data", map()));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> p = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return p;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String page(String title, Map<String, String> p) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append("<p>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone on port 8765 until the process is stopped. */
    public static void main(String[] args) throws Exception {
        GameServer gs = start(8765);
        System.out.println("GameServer on " + gs.url());
        Thread.currentThread().join();
    }
}
