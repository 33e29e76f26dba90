/*
 * Stand-in for the app's backend server (HttpUrl.HTTPService_outPort), which can't be had. It also stands in for
 * the two outside services the app calls: Megvii's ID-card OCR (HttpUrl.ID_CARD_API) and Qiniu's upload host
 * (HttpUrl.QINIU_UPLOAD_HOST), and serves the app's H5 invite page (HttpUrl.H5_HOST; data.json's page "invite").
 * A small program on the JDK's own HTTP server, bound to localhost only:
 *     java -cp <test classpath> com.peldania.server.Server [port]      (port 8686 by default)
 * Everything the app sends is kept in memory (lost on stop). What the app never sends (rate settings, banners,
 * schools, banks, help questions, pages, the contract text, notices to start with, a new user's coupons and
 * reward, the OCR and Qiniu keys) comes from data.json beside this file (classpath, else that path from the
 * working directory, else the file named by -Dpeldania.server.data). Images it names are plain PNGs made here.
 *
 * Rules it decides by:
 * - Requests: GET query, POST urlencoded or multipart (xUtils RequestParams). Replies are JSON
 *   {success, code, msg, data}: code "0" done, "1001" refused (msg says why), "1000" bad token.
 * - SMS: each code (6 digits, 5 minutes, used once) is printed on this console as "[SMS] <mobile> ...". Types of
 *   verifyCode: "1" register and "4" new mobile (number must be free), "3" old mobile (must be registered),
 *   "2" bank card (any number). payInit sends its own code to the mobile it is given.
 * - Register: 11-digit mobile starting with 1, password 6-16 characters, twice the same, code of type 1. A new
 *   user gets data.json's newUser coupons and reward (cash balance). Login gives a new token; every call made
 *   for a user must bring its userId (body or path) and that token, else success false, code "1000". The one
 *   call the app makes with no token (the share history, shareHistory) is answered when it comes
 *   from the device (common param deviceId) the user last logged in on.
 * - Credit steps: base, contact and face are kept as sent, after checks (18-character ID number with a real
 *   birth date, known school, degree 1-3, known bank, 12-19 digit card; contact mobiles valid, different from
 *   each other and the user's own, QQ 5-11 digits; face needs base and contact and a JPEG/PNG picture; its
 *   faceToken is the picture's SHA-1; an optional "video" part (the face check's recording, which the app's own
 *   face step does not send) is kept beside it and is authdetail's videoUrl, else videoUrl is "").
 *   Commonsummary code: 1004 no base info; 1002 (refused) when the base
 *   info's ID number was given first by another account, or the user has an instalment past its due date;
 *   1005 contact or face still missing; 1003 otherwise, with maxLoan = the credit limit (rate.maxLoan) less the
 *   principal not yet repaid.
 * - Loans (submitLoan): only at 1003; amount a multiple of 100 from 500 to maxLoan; months minMonth..maxMonth.
 *   Yearly rate r = rate.rate, or 0 when rate.rateFree or useFreeCoupon (which spends a type "2" coupon).
 *   n monthly stages due borrow date + k months: principal amount/n, interest amount*r/12 (both to the cent,
 *   the last stage takes the remainder). An unpaid stage past due is overdue: its fee (the "interest" of the
 *   repayment replies) is its amount * rate.expiryRate * days overdue.
 * - Repayment: payInit checks name, ID and card against the base info, the bank code, the loan's next unpaid
 *   stage and the optional type "1" coupon (its amount comes off), then texts a code; paySubmit with that
 *   payBizNo and code marks the stage paid and spends the coupon.
 * - Cash: balance starts at the new user's reward; a withdrawal is a whole multiple of 100, at least 100,
 *   within the balance, to a named Alipay account (the name must be the real name once base info is in).
 * - Uploads: Qiniu tokens are ak:base64url(HMAC-SHA1(sk, policy)):base64url(policy) with {scope, deadline};
 *   the upload host checks sign, deadline and crc32, keeps the file under its key and serves it at
 *   /files/<key>. The base info takes the device's uploads (key holds deviceId): the latest that carries the
 *   ID-card text below is its ID-card picture, the latest other one its bank-card picture (authdetail's cardImg).
 *   The OCR reads name, id_card_number and address from the text the scanner stand-in puts in the JPEG
 *   (a COM segment starting "MEGVII-IDCARD"; see stubs/sdk/com/megvii/id/IDCardScanActivity.java).
 * - Notices: data.json's, then one per registration, loan and repayment (mobile masked), newest first.
 * - Lists: kajuan's type "1" lists usable coupons, "2" used ones (a coupon's own type: "1" repayment, "2"
 *   interest-free); the progress timeline holds every loan event of the user; bills, loans, bank cards,
 *   contracts and the timeline come back as data null when empty (the app's sign for its empty view);
 *   the share history (推荐记录) lists data.json's shares whose inviter is the user's mobile, newest first.
 */
package com.peldania.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldania.peldania.my.HttpUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class Server {

    public static void main(String[] args) throws IOException {
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("[server] listening on http://localhost:" + server.port());
    }

    static final String[] API = {HttpUrl.login_port, HttpUrl.login, HttpUrl.verifyCode_port, HttpUrl.ChangerPassword,
            HttpUrl.ChangerMobile, HttpUrl.getPersonMessage, HttpUrl.FeiLv, HttpUrl.advertBanners, HttpUrl.Commonsummary,
            HttpUrl.kajuan, HttpUrl.agreement, HttpUrl.submitLoan, HttpUrl.stages, HttpUrl.myRepayment,
            HttpUrl.MyReturnMenoy, HttpUrl.repaymentBills, HttpUrl.stageNext, HttpUrl.billDetail, HttpUrl.payBankcard,
            HttpUrl.payInit, HttpUrl.paySubmit, HttpUrl.banks, HttpUrl.Bill, HttpUrl.Billinfo, HttpUrl.JieKuan,
            HttpUrl.SchoolMessage, HttpUrl.base, HttpUrl.contact, HttpUrl.face, HttpUrl.detail, HttpUrl.authdetail,
            HttpUrl.QiNiuUrl, HttpUrl.BankCard, HttpUrl.treasure, HttpUrl.alipayAccount, HttpUrl.withDraw,
            HttpUrl.agreementlist, HttpUrl.commitFeedback, HttpUrl.shareHistory, HttpUrl.notices, HttpUrl.help};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class User {
        int id, baseSeq;
        String mobile, pwd, token, device = "", alipay = "", faceToken = "", faceImg = "", faceVideo = "", idImg = "", cardImg = "";
        Map<String, Object> base, contact;
        double balance, withdrawn;
        final List<Map<String, Object>> coupons = new ArrayList<>(), withdrawals = new ArrayList<>(),
                feedback = new ArrayList<>(), timeline = new ArrayList<>();
        final List<Loan> loans = new ArrayList<>();
    }

    static class Loan {
        int id, months, amount;
        String orderNo = "", contractId = "";
        double rate;
        LocalDate date;
        Stage[] stages;
    }

    static class Stage {
        int num;
        double principal, interest;
        LocalDate due, paid;
    }

    static class Pay {
        User user;
        Loan loan;
        Stage stage;
        Map<String, Object> coupon;
        String code;
        double amount;
        long expires;
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastActivity = System.currentTimeMillis();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();      // "type:mobile" -> {code, expiry millis}
    private final Map<String, String> lastCodes = new HashMap<>();    // mobile -> the last code texted to it
    private final Map<String, Pay> pays = new HashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();  // uploads by key, in upload order
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private int nextUser, nextLoan, nextSeq, dayOffset;

    public Server(int port) throws IOException {
        data = JsonParser.parseString(new String(readData(), StandardCharsets.UTF_8)).getAsJsonObject();
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::exchange);
        http.start();
    }

    private static byte[] readData() throws IOException {
        String name = "com/peldania/server/data.json";
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        File file = new File(System.getProperty("peldania.server.data", "stubs/server/" + name));
        return Files.readAllBytes(file.toPath());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** True when no request is being served and none came or ended in the last millis. */
    public boolean quiet(long millis) {
        return inFlight.get() == 0 && System.currentTimeMillis() - lastActivity >= millis;
    }

    /** The last SMS code texted to this mobile (what its owner would read on the phone), or null. */
    public synchronized String smsCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The data file's settings as read (rate, banners, ...); a test may change one, e.g. rate.rateFree. */
    public JsonObject data() {
        return data;
    }

    /** Moves the server's calendar on (due dates, overdue days). */
    public synchronized void passDays(int days) {
        dayOffset += days;
    }

    /** Forgets every user, loan, upload and notice. */
    public synchronized void reset() {
        users.clear();
        codes.clear();
        lastCodes.clear();
        pays.clear();
        files.clear();
        notices.clear();
        nextUser = 10001;
        nextLoan = 1;
        nextSeq = 0;
        dayOffset = 0;
        for (JsonElement e : data.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            notice(n.get("title").getAsString(), n.get("content").getAsString());
        }
    }

    /** Answers one API call as if it came over HTTP (path as the app builds it; params and files as it sends them). */
    public synchronized JsonObject call(String path, Map<String, String> params, Map<String, byte[]> files) {
        for (String template : API) {
            Map<String, String> vars = match(template, path);
            if (vars != null) {
                return gson.toJsonTree(api(template, vars, params, files, "http://localhost:" + port())).getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no such path: " + path);
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        lastActivity = System.currentTimeMillis();
        int status = 500;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, parts);
            } else {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            Object[] reply;
            synchronized (this) {
                reply = route(path, params, parts, host);
            }
            status = (Integer) reply[0];
            ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.getResponseHeaders().set("X-Reqid", hex(8));
            byte[] out = (byte[]) reply[2];
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + status);
            ex.close();
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> parts) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;                       // past the boundary and its CRLF
            int next = indexOf(body, mark, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);   // less the CRLF before the boundary
            String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                parts.put(name, value);
            } else {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Object[] route(String path, Map<String, String> p, Map<String, byte[]> parts, String host) {
        if (path.equals(HttpUrl.ID_CARD_PATH)) {
            return ocr(p, parts.get("image"));
        }
        if (path.equals(HttpUrl.QINIU_UPLOAD_PATH)) {
            return upload(p, parts.get("file"));
        }
        if (path.equals(HttpUrl.contract.substring(0, HttpUrl.contract.indexOf('?')))) {
            for (User u : users.values()) {
                for (Loan loan : u.loans) {
                    if (loan.contractId.equals(p.get("id"))) {
                        return html(contract(u, loan));
                    }
                }
            }
            return new Object[]{404, "text/html;charset=UTF-8", "<html><body>合同不存在</body></html>".getBytes(StandardCharsets.UTF_8)};
        }
        JsonObject pages = data.getAsJsonObject("pages");
        String page = path.equals(HttpUrl.doc) ? "doc" : path.equals(HttpUrl.inviteFriend) ? "invite"
                : path.replaceAll("^/page/(\\w+)\\.html$", "$1");
        if (pages.has(page)) {
            return html(pages.get(page).getAsString().replace("{host}", host));   // links a page shares name this host
        }
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            byte[] file = files.get(path.substring(7));
            return new Object[]{200, path.endsWith(".mp4") ? "video/mp4" : isPng(file) ? "image/png" : "image/jpeg", file};
        }
        if (path.startsWith("/img/")) {
            String color = path.equals("/img/avatar.png") ? data.get("avatarColor").getAsString() : null;
            String name = path.replaceAll("^/img/(banner|bank)/(\\w+)\\.png$", "$2");
            for (JsonElement e : data.getAsJsonArray(path.startsWith("/img/bank/") ? "banks" : "banners")) {
                JsonObject o = e.getAsJsonObject();
                if (name.equals(o.has("code") ? o.get("code").getAsString() : o.get("page").getAsString())) {
                    color = o.get("color").getAsString();
                }
            }
            if (color != null) {
                return new Object[]{200, "image/png", png(Integer.parseInt(color.substring(1), 16))};
            }
        }
        for (String template : API) {
            Map<String, String> vars = match(template, path);
            if (vars != null) {
                return new Object[]{200, "application/json;charset=UTF-8",
                        gson.toJson(api(template, vars, p, parts, host)).getBytes(StandardCharsets.UTF_8)};
            }
        }
        return new Object[]{404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)};
    }

    /** Path against a template whose {x} segments match anything; the values by name, or null. */
    private static Map<String, String> match(String template, String path) {
        String[] t = template.split("/"), s = path.split("/");
        if (t.length != s.length) {
            return null;
        }
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < t.length; i++) {
            if (t[i].startsWith("{")) {
                vars.put(t[i], s[i]);
            } else if (!t[i].equals(s[i])) {
                return null;
            }
        }
        return vars;
    }

    private static Object[] html(String text) {
        return new Object[]{200, "text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8)};
    }

    // ---------------------------------------------------------------- the API

    private Map<String, Object> api(String t, Map<String, String> vars, Map<String, String> p,
                                    Map<String, byte[]> parts, String host) {
        switch (t) {
            case HttpUrl.verifyCode_port:
                return sendCode(p.get("type"), p.get("mobile"));
            case HttpUrl.login_port:
                return register(p);
            case HttpUrl.login:
                return login(p);
            case HttpUrl.FeiLv:
                return ok("", data.get("rate"));
            case HttpUrl.advertBanners:
                List<Map<String, Object>> banners = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("banners")) {
                    String page = e.getAsJsonObject().get("page").getAsString();
                    banners.add(m("image", host + "/img/banner/" + page + ".png", "url", host + "/page/" + page + ".html",
                            "title", e.getAsJsonObject().get("title").getAsString()));
                }
                return ok("", banners);
            case HttpUrl.SchoolMessage:
                return ok("", data.get("schools"));
            case HttpUrl.QiNiuUrl:
                return ok("ok", m("t", qiniuToken()));
            case HttpUrl.notices:
                return ok("", notices);
            case HttpUrl.help:
                return ok("", data.get("help"));
            default:
        }
        boolean listing = t.equals(HttpUrl.commitFeedback) && p.get("content") == null;
        User u = auth(vars.get("{userId}"), p, t.equals(HttpUrl.shareHistory));
        if (u == null) {
            Map<String, Object> bad = m("success", false, "code", "1000", "msg", "登录已失效，请重新登录");
            if (t.equals(HttpUrl.Commonsummary)) {
                bad.put("data", m("maxLoan", 0));
            }
            return bad;
        }
        Map<String, Object> b = u.base;
        switch (t) {
            case HttpUrl.getPersonMessage: {
                boolean approved = "1003".equals(summary(u));
                int onTime = 0;
                for (Loan loan : u.loans) {
                    for (Stage s : loan.stages) {
                        onTime += s.paid != null && !s.paid.isAfter(s.due) ? 1 : 0;
                    }
                }
                return ok("", m("name", b != null ? b.get("realName") : mask(u.mobile), "mobile", u.mobile,
                        "avatar", host + (u.faceImg.isEmpty() ? "/img/avatar.png" : u.faceImg),
                        "authInfo", m("total", approved ? limit() : 0, "used", (int) Math.round(owed(u)),
                                "creditScore", approved ? data.get("baseScore").getAsInt() + 10 * onTime : 0,
                                "status", approved ? "10" : "1002".equals(summary(u)) ? "20" : "0")));
            }
            case HttpUrl.ChangerPassword: {
                String pwd = p.getOrDefault("newPassword", "");
                if (!u.pwd.equals(p.get("oldPassword"))) {
                    return fail("原密码错误");
                }
                if (pwd.length() < 6 || pwd.length() > 16) {
                    return fail("新密码须为6-16位");
                }
                if (!pwd.equals(p.get("confirmPassword"))) {
                    return fail("两次输入的新密码不一致");
                }
                u.pwd = pwd;
                u.token = null;
                return ok("密码修改成功，请重新登录", null);
            }
            case HttpUrl.ChangerMobile: {
                String mobile = p.getOrDefault("newMobile", "");
                if (!u.mobile.equals(p.get("oldMobile"))) {
                    return fail("原手机号不正确");
                }
                if (!isMobile(mobile) || byMobile(mobile) != null) {
                    return fail("新手机号不正确或已注册");
                }
                if (!checkCode("3", u.mobile, p.get("verifyCode")) || !checkCode("4", mobile, p.get("confirmVerifyCode"))) {
                    return fail("验证码错误或已过期");
                }
                u.mobile = mobile;
                return ok("手机号更换成功", null);
            }
            case HttpUrl.Commonsummary: {
                String code = summary(u);
                return m("success", true, "code", code, "msg", data.getAsJsonObject("summaryMsg").get(code).getAsString(),
                        "data", m("maxLoan", code.equals("1003") ? (int) Math.floor(limit() - owed(u)) : 0));
            }
            case HttpUrl.kajuan: {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : u.coupons) {
                    if (c.get("state").equals(p.getOrDefault("type", "1"))) {
                        list.add(c);
                    }
                }
                int page = Math.max(1, toInt(p.get("pageNum"), 1));
                return ok("", list.subList(Math.min(list.size(), (page - 1) * 10), Math.min(list.size(), page * 10)));
            }
            case HttpUrl.agreement:
            case HttpUrl.submitLoan:
                return loan(u, p, t.equals(HttpUrl.submitLoan));
            case HttpUrl.stages:
                return ok("", u.timeline.isEmpty() ? null : u.timeline);
            case HttpUrl.myRepayment:
            case HttpUrl.MyReturnMenoy: {
                Loan current = null;
                for (Loan loan : u.loans) {
                    if (next(loan) != null && (current == null || next(loan).due.isBefore(next(current).due))) {
                        current = loan;
                    }
                }
                return current == null ? fail("暂无待还账单") : ok("", stage(current, next(current)));
            }
            case HttpUrl.repaymentBills: {
                List<Map<String, Object>> list = new ArrayList<>();
                boolean paid = "1".equals(p.get("type"));
                for (Loan loan : u.loans) {
                    Stage next = next(loan);
                    if ((next == null) == paid) {
                        int left = 0, overdue = 0;
                        for (Stage s : loan.stages) {
                            left += s.paid == null ? 1 : 0;
                            overdue += fee(s) > 0 ? 1 : 0;
                        }
                        Stage last = loan.stages[loan.stages.length - 1];
                        list.add(m("recordId", loan.id, "amount", loan.amount, "day", day(paid ? last.paid : next.due),
                                "monthlyRepayment", num(due(loan.stages[0])), "stage", paid ? loan.months : left,
                                "cycle", loan.months, "status", overdue > 0 ? -1 : 1));
                    }
                }
                return ok("", list);
            }
            case HttpUrl.stageNext:
            case HttpUrl.Billinfo:
            case HttpUrl.billDetail: {
                Loan loan = null;
                for (Loan l : u.loans) {
                    if (String.valueOf(l.id).equals(t.equals(HttpUrl.billDetail) ? p.get("recordId") : vars.get("{recordId}"))) {
                        loan = l;
                    }
                }
                if (loan == null) {
                    return fail("账单不存在");
                }
                if (t.equals(HttpUrl.billDetail)) {
                    return ok("", bill(loan));
                }
                Stage next = next(loan);
                if (next == null && t.equals(HttpUrl.stageNext)) {
                    return fail("该借款已结清");
                }
                return ok("", stage(loan, next != null ? next : loan.stages[loan.stages.length - 1]));
            }
            case HttpUrl.payBankcard:
                return b == null ? fail("请先完成基础信息认证")
                        : ok("", m("idCard", b.get("idCardNo"), "bankCard", b.get("bankCardNo"), "name", b.get("realName"),
                        "mobile", u.mobile));
            case HttpUrl.payInit:
                return payInit(u, p);
            case HttpUrl.paySubmit: {
                Pay pay = pays.get(p.get("payBizNo"));
                if (pay == null || pay.user != u) {
                    return fail("请先获取验证码");
                }
                if (System.currentTimeMillis() > pay.expires) {
                    return fail("验证码已过期，请重新获取");
                }
                if (!pay.code.equals(p.get("verifyCode"))) {
                    return fail("验证码错误");
                }
                pays.remove(p.get("payBizNo"));
                if (pay.stage.paid != null) {
                    return fail("该期已还款");
                }
                pay.stage.paid = today();
                if (pay.coupon != null) {
                    pay.coupon.put("state", "2");
                }
                event(u, num(pay.amount), pay.loan.orderNo + " 第" + pay.stage.num + "期已还款");
                if (next(pay.loan) == null) {
                    event(u, pay.loan.amount, pay.loan.orderNo + " 借款已结清");
                }
                notice("还款成功", "用户" + mask(u.mobile) + "按时还款" + num(pay.amount) + "元");
                return ok("还款成功", null);
            }
            case HttpUrl.banks:
                return ok("", m("voList", data.get("banks")));
            case HttpUrl.Bill:
            case HttpUrl.JieKuan:
            case HttpUrl.agreementlist: {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Loan loan : u.loans) {
                    Stage next = next(loan);
                    list.add(t.equals(HttpUrl.agreementlist) ? m("id", loan.contractId, "serialNo", loan.orderNo)
                            : m("recordId", String.valueOf(loan.id), "amount", loan.amount, "monthlyRepayment",
                            num(due(loan.stages[0])), "day", day(next != null ? next.due : loan.stages[loan.months - 1].paid),
                            "stage", next == null ? 0 : loan.months - next.num + 1, "cycle", loan.months,
                            "borrowDate", day(loan.date)));
                }
                return ok("", list.isEmpty() ? null : list);
            }
            case HttpUrl.base:
                return base(u, p);
            case HttpUrl.contact: {
                if (b == null) {
                    return fail("请先完成基础信息认证");
                }
                Map<String, Object> c = new LinkedHashMap<>();
                List<String> mobiles = new ArrayList<>(List.of(u.mobile));
                for (String k : new String[]{"parentName", "parentMobile", "roommateName", "roommateMobile",
                        "emergencyName", "emergencyMobile", "qq"}) {
                    String v = p.getOrDefault(k, "").trim();
                    if (v.isEmpty()) {
                        return fail("请完善所有信息");
                    }
                    if (k.endsWith("Mobile") && (!isMobile(v) || mobiles.contains(v))) {
                        return fail("联系人手机号须为11位，且互不相同、不能是本人手机号");
                    }
                    if (k.endsWith("Mobile")) {
                        mobiles.add(v);
                    }
                    c.put(k, v);
                }
                if (!((String) c.get("qq")).matches("\\d{5,11}")) {
                    return fail("请输入正确的QQ号");
                }
                u.contact = c;
                return ok("联系人信息提交成功", null);
            }
            case HttpUrl.face: {
                byte[] image = parts.get("image");
                if (b == null || u.contact == null) {
                    return fail("请先完成基础信息和联系人认证");
                }
                if (image == null || !(isPng(image) || image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8)) {
                    return fail("请上传清晰的人脸照片");
                }
                u.faceToken = sha1(image);
                files.put("face/" + u.id + "/" + u.faceToken + ".jpg", image);
                u.faceImg = "/files/face/" + u.id + "/" + u.faceToken + ".jpg";
                u.faceVideo = "";
                if (parts.containsKey("video")) {
                    files.put("face/" + u.id + "/" + u.faceToken + ".mp4", parts.get("video"));
                    u.faceVideo = "/files/face/" + u.id + "/" + u.faceToken + ".mp4";
                }
                return ok("人脸认证成功", m("faceToken", u.faceToken));
            }
            case HttpUrl.detail: {
                Map<String, Object> base = m("realName", "", "idCardNo", "", "schooleName", "", "degreeName", "",
                        "enterDate", "", "location", "", "bankName", "", "bankCardNo", "");
                Map<String, Object> contact = m("parentName", "", "parentMobile", "", "roommateName", "",
                        "roommateMobile", "", "emergencyName", "", "emergencyMobile", "", "qq", "");
                base.putAll(b != null ? b : Map.of());
                contact.putAll(u.contact != null ? u.contact : Map.of());
                return ok("", m("base", base, "contact", contact, "face", m("faceToken", u.faceToken)));
            }
            case HttpUrl.authdetail: {
                Map<String, Object> c = u.contact != null ? u.contact : Map.of();
                Map<String, Object> base = b != null ? b : Map.of();
                return ok("", m("idcard", m("realname", s(base, "realName"), "idcard", s(base, "idCardNo"), "qq", s(c, "qq"),
                                "img1", u.idImg.isEmpty() ? "" : host + u.idImg, "img2", u.faceImg.isEmpty() ? "" : host + u.faceImg),
                        "study", m("chsiAccount", "", "chsiPwd", "", "shcoolName", s(base, "schooleName"),
                                "enterDate", s(base, "enterDate"), "dormAddress", s(base, "location")),
                        "contact", m("parentName", s(c, "parentName"), "parentMobile", s(c, "parentMobile"),
                                "roommateName", s(c, "roommateName"), "roommateMobile", s(c, "roommateMobile"),
                                "emergencyName", s(c, "emergencyName"), "emergencyMobile", s(c, "emergencyMobile")),
                        "bankcard", m("cardNo", s(base, "bankCardNo"), "bank", s(base, "bankName"), "cardImg", u.cardImg.isEmpty() ? "" : host + u.cardImg),
                        "video", m("videoUrl", u.faceVideo.isEmpty() ? "" : host + u.faceVideo)));
            }
            case HttpUrl.BankCard:
                return ok("", b == null ? null : List.of(m("bankName", b.get("bankName"), "cardNo", b.get("bankCardNo"),
                        "imgUrl", "/img/bank/" + b.get("bankCode") + ".png")));
            case HttpUrl.treasure: {
                List<Map<String, Object>> all = u.withdrawals;
                int page = Math.max(1, toInt(p.get("pageNum"), 1));
                return ok("", m("balance", String.format(Locale.ROOT, "%.2f", u.balance), "totalWithdraw", String.format(Locale.ROOT, "%.2f", u.withdrawn),
                        "records", all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10))));
            }
            case HttpUrl.alipayAccount:
                return ok("", m("name", b != null ? b.get("realName") : "", "alipayAccount", u.alipay));
            case HttpUrl.withDraw: {
                int money = toInt(p.get("money"), 0);
                String name = p.getOrDefault("name", "").trim(), account = p.getOrDefault("alipayAccount", "").trim();
                if (money < 100 || money % 100 != 0) {
                    return fail("提现金额须为100的整数倍");
                }
                if (money > u.balance) {
                    return fail("余额不足");
                }
                if (name.isEmpty() || account.isEmpty() || b != null && !name.equals(b.get("realName"))) {
                    return fail("请填写与实名认证一致的姓名和支付宝账号");
                }
                u.balance -= money;
                u.withdrawn += money;
                u.alipay = account;
                u.withdrawals.add(0, m("money", String.valueOf(money), "alipayAccount", account, "createTime", now()));
                return ok("提现申请已提交", null);
            }
            case HttpUrl.commitFeedback: {
                if (listing) {
                    return ok("", u.feedback);
                }
                String content = p.get("content").trim();
                if (content.isEmpty() || content.length() > 500) {
                    return fail("反馈内容须为1-500字");
                }
                u.feedback.add(0, m("content", content, "createTime", now()));
                return ok("感谢您的反馈", null);
            }
            case HttpUrl.shareHistory: {
                List<JsonElement> shares = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("shares")) {
                    if (u.mobile.equals(e.getAsJsonObject().get("inviter").getAsString())) {
                        shares.add(e);
                    }
                }
                shares.sort((a, c) -> c.getAsJsonObject().get("createTime").getAsString()
                        .compareTo(a.getAsJsonObject().get("createTime").getAsString()));
                return ok("", shares);
            }
            default:
                return fail("unknown");
        }
    }

    private User auth(String pathUser, Map<String, String> p, boolean byDevice) {
        String id = p.getOrDefault("userId", "");
        id = id.isEmpty() && pathUser != null ? pathUser : id;
        User u = users.get(toInt(id, 0));
        if (u == null || u.token == null || pathUser != null && !pathUser.equals(id)) {
            return null;
        }
        String token = p.get("token");
        if (token == null && byDevice) {
            return !u.device.isEmpty() && u.device.equals(p.get("deviceId")) ? u : null;
        }
        return u.token.equals(token) ? u : null;
    }

    private Map<String, Object> sendCode(String type, String mobile) {
        if (!isMobile(mobile)) {
            return fail("请输入正确的手机号");
        }
        if (type == null || !type.matches("[1-4]")) {
            return fail("验证码类型错误");
        }
        boolean known = byMobile(mobile) != null;
        if (known && (type.equals("1") || type.equals("4"))) {
            return fail("该手机号已注册");
        }
        if (!known && type.equals("3")) {
            return fail("该手机号未注册");
        }
        codes.put(type + ":" + mobile, new String[]{sms(mobile), String.valueOf(System.currentTimeMillis() + 300_000)});
        return ok("验证码已发送", null);
    }

    /** The stand-in SMS gateway: a new code, printed on the console. */
    private String sms(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(mobile, code);
        System.out.println("[SMS] " + mobile + " 验证码 " + code + "，5分钟内有效");
        return code;
    }

    private boolean checkCode(String type, String mobile, String code) {
        String[] sent = codes.get(type + ":" + mobile);
        if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() > Long.parseLong(sent[1])) {
            return false;
        }
        codes.remove(type + ":" + mobile);
        return true;
    }

    private Map<String, Object> register(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", ""), pwd = p.getOrDefault("pwd", "");
        if (!isMobile(mobile)) {
            return fail("请输入正确的手机号");
        }
        if (byMobile(mobile) != null) {
            return fail("该手机号已注册");
        }
        if (pwd.length() < 6 || pwd.length() > 16) {
            return fail("密码须为6-16位");
        }
        if (!pwd.equals(p.get("confirmPwd"))) {
            return fail("两次输入的密码不一致");
        }
        if (!checkCode("1", mobile, p.get("verifyCode"))) {
            return fail("验证码错误或已过期");
        }
        User u = new User();
        u.id = nextUser++;
        u.mobile = mobile;
        u.pwd = pwd;
        JsonObject gift = data.getAsJsonObject("newUser");
        u.balance = gift.get("reward").getAsDouble();
        for (JsonElement e : gift.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            u.coupons.add(m("id", hex(6), "type", c.get("type").getAsString(), "title", c.get("title").getAsString(),
                    "amount", c.get("amount").getAsDouble(), "expireDate", day(today().plusDays(c.get("days").getAsInt())),
                    "state", "1"));
        }
        users.put(u.id, u);
        notice("欢迎新用户", "用户" + mask(mobile) + "注册成功，获得新手现金奖励和优惠券");
        return ok("注册成功", null);
    }

    private Map<String, Object> login(Map<String, String> p) {
        User u = byMobile(p.getOrDefault("mobile", ""));
        if (u == null || !u.pwd.equals(p.get("password"))) {
            return fail("手机号或密码错误");
        }
        u.token = hex(16);
        u.device = p.getOrDefault("deviceId", "");
        return ok("登录成功", m("userId", String.valueOf(u.id), "token", u.token, "mobile", u.mobile));
    }

    private Map<String, Object> base(User u, Map<String, String> p) {
        String id = p.getOrDefault("idCardNo", "").trim().toUpperCase(), card = p.getOrDefault("bankCardNo", "").trim();
        String school = null, bankCode = null;
        for (Map.Entry<String, JsonElement> province : data.getAsJsonObject("schools").entrySet()) {
            for (JsonElement city : province.getValue().getAsJsonArray()) {
                for (Map.Entry<String, JsonElement> c : city.getAsJsonObject().entrySet()) {
                    for (JsonElement e : c.getValue().getAsJsonArray()) {
                        if (e.getAsJsonObject().get("id").getAsString().equals(p.get("schooleId"))) {
                            school = e.getAsJsonObject().get("name").getAsString();
                        }
                    }
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("banks")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(p.get("bankName"))) {
                bankCode = e.getAsJsonObject().get("code").getAsString();
            }
        }
        int degree = toInt(p.get("degreeType"), 0);
        JsonArray degrees = data.getAsJsonArray("degrees");
        for (String k : new String[]{"realName", "enterDate", "location"}) {
            if (p.getOrDefault(k, "").trim().isEmpty()) {
                return fail("请完善所有信息");
            }
        }
        if (!id.matches("\\d{17}[\\dX]") || birth(id) == null) {
            return fail("身份证号码不正确");
        }
        if (school == null || degree < 1 || degree > degrees.size()) {
            return fail("请选择学校和学历");
        }
        if (bankCode == null || !card.matches("\\d{12,19}")) {
            return fail("请选择开户行并填写正确的银行卡号");
        }
        u.base = m("realName", p.get("realName").trim(), "idCardNo", id, "schooleId", toInt(p.get("schooleId"), 0),
                "schooleName", school, "degreeType", degree, "degreeName", degrees.get(degree - 1).getAsString(),
                "enterDate", p.get("enterDate"), "location", p.get("location"), "bankName", p.get("bankName"),
                "bankCode", bankCode, "bankCardNo", card, "registryAddress", p.getOrDefault("registryAddress", ""));
        u.baseSeq = ++nextSeq;
        String device = p.getOrDefault("deviceId", "");
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            if (!device.isEmpty() && f.getKey().contains(device)) {
                if (idCardText(f.getValue()) != null) {
                    u.idImg = "/files/" + f.getKey();
                } else {
                    u.cardImg = "/files/" + f.getKey();
                }
            }
        }
        return ok("基础信息提交成功", null);
    }

    private static LocalDate birth(String id) {
        try {
            return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String summary(User u) {
        if (u.base == null) {
            return "1004";
        }
        for (User other : users.values()) {
            if (other != u && other.base != null && other.baseSeq < u.baseSeq
                    && other.base.get("idCardNo").equals(u.base.get("idCardNo"))) {
                return "1002";
            }
        }
        for (Loan loan : u.loans) {
            for (Stage s : loan.stages) {
                if (s.paid == null && s.due.isBefore(today())) {
                    return "1002";
                }
            }
        }
        return u.contact == null || u.faceToken.isEmpty() ? "1005" : "1003";
    }

    private int limit() {
        return data.getAsJsonObject("rate").get("maxLoan").getAsInt();
    }

    /** Principal not yet repaid. */
    private static double owed(User u) {
        double owed = 0;
        for (Loan loan : u.loans) {
            for (Stage s : loan.stages) {
                owed += s.paid == null ? s.principal : 0;
            }
        }
        return owed;
    }

    private Map<String, Object> loan(User u, Map<String, String> p, boolean submit) {
        JsonObject rate = data.getAsJsonObject("rate");
        int amount = toInt(p.get("loanAmount"), 0), months = toInt(p.get("cycle"), 0);
        boolean coupon = "true".equals(p.get("useFreeCoupon"));
        if (!"1003".equals(summary(u))) {
            return fail(data.getAsJsonObject("summaryMsg").get(summary(u)).getAsString());
        }
        if (amount < 500 || amount % 100 != 0 || amount > limit() - owed(u)) {
            return fail("借款金额须为100的整数倍，500元起，且不超过可借额度");
        }
        if (months < rate.get("minMonth").getAsInt() || months > rate.get("maxMonth").getAsInt()) {
            return fail("借款期限不正确");
        }
        Map<String, Object> free = null;
        for (Map<String, Object> c : u.coupons) {
            free = free == null && coupon && "2".equals(c.get("type")) && "1".equals(c.get("state")) ? c : free;
        }
        if (coupon && free == null) {
            return fail("没有可用的免息券");
        }
        Loan loan = new Loan();
        loan.amount = amount;
        loan.months = months;
        loan.date = today();
        loan.rate = coupon || rate.get("rateFree").getAsBoolean() ? 0 : rate.get("rate").getAsDouble();
        loan.stages = new Stage[months];
        double principal = round(amount / (double) months), interest = round(amount * loan.rate / 12);
        for (int k = 1; k <= months; k++) {
            Stage s = loan.stages[k - 1] = new Stage();
            s.num = k;
            s.due = loan.date.plusMonths(k);
            s.principal = k < months ? principal : round(amount - principal * (months - 1));
            s.interest = k < months ? interest : round(amount * loan.rate * months / 12 - interest * (months - 1));
        }
        if (!submit) {
            return ok("", contract(u, loan));
        }
        loan.id = nextLoan++;
        loan.orderNo = "JK" + loan.date.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", loan.id);
        loan.contractId = hex(8);
        u.loans.add(loan);
        if (free != null) {
            free.put("state", "2");
        }
        String card = (String) u.base.get("bankCardNo");
        event(u, amount, loan.orderNo + " 借款申请已提交");
        event(u, amount, loan.orderNo + " 审核通过");
        event(u, amount, loan.orderNo + " 已放款至尾号" + card.substring(card.length() - 4) + "的银行卡");
        notice("借款成功", "用户" + mask(u.mobile) + "成功借款" + amount + "元");
        return ok("借款成功，" + amount + "元已打入尾号" + card.substring(card.length() - 4) + "的银行卡", null);
    }

    private String contract(User u, Loan loan) {
        StringBuilder rows = new StringBuilder();
        double interest = 0;
        for (Stage s : loan.stages) {
            rows.append("<tr><td>").append(s.num).append("</td><td>").append(day(s.due)).append("</td><td>")
                    .append(num(due(s))).append("</td></tr>");
            interest += s.interest;
        }
        Map<String, Object> b = u.base;
        Map<String, Object> v = m("serialNo", loan.orderNo.isEmpty() ? "（提交后生成）" : loan.orderNo, "date", day(loan.date),
                "name", b.get("realName"), "idCardNo", b.get("idCardNo"), "mobile", u.mobile, "amount", loan.amount,
                "months", loan.months, "rate", num(loan.rate * 100) + "%", "interest", num(interest),
                "total", num(loan.amount + interest), "bankName", b.get("bankName"), "bankCardNo", b.get("bankCardNo"),
                "expiryRate", num(data.getAsJsonObject("rate").get("expiryRate").getAsDouble() * 100) + "%",
                "stages", rows);
        String text = data.get("contract").getAsString();
        for (Map.Entry<String, Object> e : v.entrySet()) {
            text = text.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
        }
        return text;
    }

    private Map<String, Object> payInit(User u, Map<String, String> p) {
        Map<String, Object> b = u.base;
        if (b == null || !b.get("realName").equals(p.get("name")) || !b.get("idCardNo").equals(p.get("idCard"))
                || !b.get("bankCardNo").equals(p.get("bankCard"))) {
            return fail("银行卡信息与认证信息不一致");
        }
        boolean bank = false;
        for (JsonElement e : data.getAsJsonArray("banks")) {
            bank |= e.getAsJsonObject().get("code").getAsString().equals(p.get("bankCode"));
        }
        if (!bank) {
            return fail("请选择银行");
        }
        if (!isMobile(p.get("mobile"))) {
            return fail("请输入银行预留手机号");
        }
        Pay pay = new Pay();
        for (Loan loan : u.loans) {
            if (String.valueOf(loan.id).equals(p.get("recordId")) && next(loan) != null) {
                pay.loan = loan;
                pay.stage = next(loan);
            }
        }
        if (pay.loan == null) {
            return fail("没有待还款的账单");
        }
        String couponId = p.get("couponId");
        for (Map<String, Object> c : u.coupons) {
            if (c.get("id").equals(couponId) && "1".equals(c.get("type")) && "1".equals(c.get("state"))) {
                pay.coupon = c;
            }
        }
        if (couponId != null && !couponId.isEmpty() && pay.coupon == null) {
            return fail("还款券不可用");
        }
        pay.user = u;
        pay.amount = Math.max(0, round(due(pay.stage) + fee(pay.stage) - (pay.coupon == null ? 0 : (Double) pay.coupon.get("amount"))));
        pay.code = sms(p.get("mobile"));
        pay.expires = System.currentTimeMillis() + 300_000;
        String payBizNo = "PAY" + hex(8);
        pays.put(payBizNo, pay);
        return ok("验证码已发送", m("totalFee", num(pay.amount), "payBizNo", payBizNo));
    }

    private Map<String, Object> bill(Loan loan) {
        List<Map<String, Object>> stages = new ArrayList<>();
        double left = 0;
        int paid = 0;
        for (Stage s : loan.stages) {
            stages.add(m("baseRepayAmt", num(due(s)), "finishDate", s.paid == null ? "" : day(s.paid),
                    "status", s.paid == null ? 1 : 3, "interest", num(fee(s)), "stageNum", s.num));
            left += s.paid == null ? due(s) + fee(s) : 0;
            paid += s.paid == null ? 0 : 1;
        }
        Stage next = next(loan);
        return m("recordId", loan.id, "amount", loan.amount, "repayAmt", num(left), "monthlyRepayment", num(due(loan.stages[0])),
                "borrowDate", day(loan.date), "stage", paid, "cycle", loan.months,
                "day", day(next != null ? next.due : loan.stages[loan.months - 1].paid), "stages", stages);
    }

    private Map<String, Object> stage(Loan loan, Stage s) {
        long days = ChronoUnit.DAYS.between(today(), s.due);
        return m("recordId", loan.id, "orderNo", loan.orderNo, "baseRepayAmt", num(due(s)), "totalLoan", loan.amount,
                "interest", num(fee(s)), "borrowDate", day(loan.date), "repayDate", day(s.due),
                "finishDate", s.paid == null ? "" : day(s.paid), "days", s.paid != null ? 0 : Math.abs(days),
                "status", s.paid != null ? 3 : days < 0 ? -1 : 1, "stageNum", s.num, "currentStage", s.num,
                "totalStage", loan.months);
    }

    private static Stage next(Loan loan) {
        for (Stage s : loan.stages) {
            if (s.paid == null) {
                return s;
            }
        }
        return null;
    }

    private static double due(Stage s) {
        return round(s.principal + s.interest);
    }

    /** Overdue fee of an unpaid stage past its due date. */
    private double fee(Stage s) {
        long late = s.paid != null ? 0 : ChronoUnit.DAYS.between(s.due, today());
        return late <= 0 ? 0 : round(due(s) * data.getAsJsonObject("rate").get("expiryRate").getAsDouble() * late);
    }

    private void event(User u, Object sum, String remark) {
        u.timeline.add(m("submitTime", now(), "sum", String.valueOf(sum), "remark", remark));
    }

    private void notice(String title, String content) {
        notices.add(0, m("dateTime", now(), "title", title, "content", content));
    }

    // ---------------------------------------------------------------- outside services

    /** Megvii's ID-card OCR: the card's text from the COM segment the scanner stand-in writes. */
    private Object[] ocr(Map<String, String> p, byte[] image) {
        JsonObject keys = data.getAsJsonObject("ocr");
        if (!keys.get("apiKey").getAsString().equals(p.get("api_key")) || !keys.get("apiSecret").getAsString().equals(p.get("api_secret"))) {
            return jsonStatus(401, m("error_message", "AUTHENTICATION_ERROR"));
        }
        if (image == null || image.length < 4 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
            return jsonStatus(400, m("error_message", "INVALID_IMAGE"));
        }
        // Only the text the scanner writes into a COM segment is read, never the pixels, so an
        // ordinary photo of a card, which Megvii's OCR would read from the image itself, gets
        // NO_CARD_FOUND in this stub.
        String text = idCardText(image);
        if (text != null) {
            Map<String, Object> card = m("request_id", hex(8), "side", "front");
            for (String line : text.split("\n")) {
                if (line.matches("(name|id_card_number|address)=.*")) {
                    card.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                }
            }
            if (card.containsKey("name") && card.containsKey("id_card_number")) {
                return jsonStatus(200, card);
            }
        }
        return jsonStatus(400, m("error_message", "NO_CARD_FOUND"));
    }

    /** The ID card's text in a JPEG from the scanner stand-in (its COM segment starting "MEGVII-IDCARD"), else null. */
    private static String idCardText(byte[] image) {
        for (int at = 2; at + 4 <= image.length && (image[at] & 0xff) == 0xff; ) {
            int marker = image[at + 1] & 0xff, length = (image[at + 2] & 0xff) << 8 | image[at + 3] & 0xff;
            if (marker == 0xda) {
                break;                                              // start of scan: no more headers
            }
            String text = new String(image, at + 4, Math.min(length - 2, image.length - at - 4), StandardCharsets.UTF_8);
            if (marker == 0xfe && text.startsWith("MEGVII-IDCARD\n")) {
                return text;
            }
            at += 2 + length;
        }
        return null;
    }

    private String qiniuToken() {
        JsonObject q = data.getAsJsonObject("qiniu");
        String policy = b64(gson.toJson(m("scope", q.get("bucket").getAsString(),
                "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
        return q.get("accessKey").getAsString() + ":" + b64(hmac(policy)) + ":" + policy;
    }

    /** Qiniu's form upload: token, key, crc32, file. */
    private Object[] upload(Map<String, String> p, byte[] file) {
        String[] token = p.getOrDefault("token", "").split(":");
        JsonObject q = data.getAsJsonObject("qiniu");
        // The policy's scope is never compared with anything in this stub, and every upload goes
        // into the single files map. Qiniu stores each file in the bucket that the token's scope
        // names.
        if (token.length != 3 || !token[0].equals(q.get("accessKey").getAsString()) || !token[1].equals(b64(hmac(token[2])))) {
            return jsonStatus(401, m("error", "bad token"));
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            return jsonStatus(401, m("error", "expired token"));
        }
        if (file == null) {
            return jsonStatus(400, m("error", "file is empty"));
        }
        CRC32 crc = new CRC32();
        crc.update(file);
        if (p.containsKey("crc32") && !p.get("crc32").equals(String.valueOf(crc.getValue()))) {
            return jsonStatus(406, m("error", "crc32 not match"));
        }
        // The hash here is a lower-case hex SHA-1, and it is also the key when none is sent. Qiniu
        // answers with its own etag as the hash, which is a URL-safe Base64 string, and uses that
        // etag as the default key. Keys made here therefore never look like Qiniu's.
        String hash = sha1(file), key = p.getOrDefault("key", hash);
        // A key already taken is overwritten silently in this stub. Qiniu, given a token whose
        // scope names only a bucket, refuses a different file under an existing key (status 614)
        // and keeps the old file.
        files.put(key, file);
        return jsonStatus(200, m("hash", hash, "key", key));
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(data.getAsJsonObject("qiniu").get("secretKey").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- small helpers

    private Object[] jsonStatus(int status, Object body) {
        return new Object[]{status, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8)};
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return m("success", true, "code", "0", "msg", msg, "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return m("success", false, "code", "1001", "msg", msg);
    }

    private static String s(Map<String, Object> map, String key) {
        return map.containsKey(key) ? String.valueOf(map.get(key)) : "";
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static String mask(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    private static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static double round(double x) {
        return Math.round(x * 100) / 100.0;
    }

    /** A money figure for JSON: whole numbers without ".0". */
    static Number num(double x) {
        double r = round(x);
        return r == Math.rint(r) ? (Number) (long) r : (Number) r;
    }

    private LocalDate today() {
        return LocalDate.now().plusDays(dayOffset);
    }

    private String now() {
        return LocalDateTime.now().plusDays(dayOffset).format(TIME);
    }

    private static String day(LocalDate date) {
        return date == null ? "" : date.format(DAY);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static boolean isPng(byte[] b) {
        return b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    /** A plain PNG of one colour. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(240, 100, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[240 * 100];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 240, 100, pixels, 0, 240);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
