// Stand-in replacement of the library's web server, which can't be had here. It is not that server: it is a small
// in-process HTTP server (JDK com.sun.net.httpserver + Gson) on http://localhost:18931 that answers the app's requests
// from its own state, seeded from seed.json: one endpoint /api dispatching on the parameter "a", HTML pages for the
// web view, solid PNG images for every img URL it hands out, and the update package once one is published.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LibraryServer {
    static final int PORT = 18931, PAGE = 10, APP_VERSION = 8;
    static final String HOST = "http://localhost:" + PORT, API = HOST + "/api";

    private static LibraryServer instance;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Consumer<Object[]> control;
    private String seed;
    private State st;
    private Map<String, Integer> tokens;
    private int version;
    private String info;
    private byte[] apk;

    /**
     * Starts the server once per JVM and returns it. A test host may load this class in more than one class loader,
     * so the running server's reset/publish control is kept in a system property, as a JDK type all loaders share.
     */
    @SuppressWarnings("unchecked")
    public static synchronized LibraryServer get() {
        if (instance == null) {
            synchronized (System.getProperties()) {
                Object running = System.getProperties().get(LibraryServer.class.getName());
                instance = new LibraryServer((Consumer<Object[]>) running);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        get();
        System.out.println("library server on " + API);
    }

    private LibraryServer(Consumer<Object[]> running) {
        if (running != null) {
            control = running;
            return;
        }
        control = this::control;
        try {
            seed = new String(LibraryServer.class.getResourceAsStream("/seed.json").readAllBytes(), UTF_8);
            reset();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", this::serve);
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.getProperties().put(LibraryServer.class.getName(), control);
    }

    /** Restores the seed state: data, no issued tokens, no published package. */
    public void reset() {
        control.accept(new Object[0]);
    }

    /** Makes a newer update package available: version replies answer it and its url serves the bytes. */
    public void publish(int versionCode, String info, byte[] apk) {
        control.accept(new Object[]{versionCode, info, apk});
    }

    private synchronized void control(Object[] args) {
        if (args.length == 0) {
            st = gson.fromJson(seed, State.class);
            tokens = new HashMap<>();
        }
        version = args.length == 0 ? APP_VERSION : (int) args[0];
        info = args.length == 0 ? "" : (String) args[1];
        apk = args.length == 0 ? null : (byte[]) args[2];
    }

    // ---- state, as in seed.json ----

    static class State {
        List<Company> companies;
        List<Plan> plans;
        List<Member> members;
        List<String> sendtimes;
        List<Dim> ages, authors, presses, awards, themes;
        List<Book> books;
        List<Comment> comments;
        List<Entry> notices, knowledge;
        List<Order> orders;
        List<Map<String, String>> feedback = new ArrayList<>();
    }

    static class Company { int id; String title, domain, contact, about; }

    static class Plan { int id, cid, days; String title, booknum, deposit, lend_level, lend_times, price, times; }

    static class Member {
        int id, cid, planid;
        String username, password, name, phone, address, sendtime, email, bbname, birthday, paytype, begintime, endtime, intime;
        List<Integer> packet = new ArrayList<>(), favorite = new ArrayList<>();
        List<Leave> leaves = new ArrayList<>();
    }

    static class Leave { String begintime, endtime = ""; int days; }

    static class Dim { int id; String title; }

    static class Book {
        int id, age, author, press, award, theme, kucun, clickcount, imgs = 1;
        String title, tprice, packaging, summary, zhucong = "0";
        List<Integer> cong = new ArrayList<>();
    }

    static class Comment { int bookid; String username, content, star, intime; }

    static class Entry { int id, cid; String title, content, intime; }

    static class Order {
        int id, memberid, renew;
        String intime, status;
        List<Integer> books;
        List<Step> process = new ArrayList<>();
    }

    static class Step {
        String dotime, dostatus;
        Step(String dotime, String dostatus) { this.dotime = dotime; this.dostatus = dostatus; }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            synchronized (this) {
                if (path.equals("/api")) {
                    body = gson.toJson(api(p)).getBytes(UTF_8);
                } else if (path.startsWith("/img/")) {
                    type = "image/png";
                    body = png(path.hashCode());
                } else if (apk != null && path.equals("/apk/" + version + ".apk")) {
                    type = "application/vnd.android.package-archive";
                    body = apk;
                } else if ((body = page(path, p)) != null) {
                    type = "text/html; charset=utf-8";
                } else {
                    code = 404;
                    type = "text/plain; charset=utf-8";
                    body = "not found".getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string and form body, merged (the first value of a name wins), UTF-8 percent-decoded. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.putIfAbsent(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return p;
    }

    /** An 8x8 PNG of one colour. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < 8; y++) {
                    z.write(0);
                    for (int x = 0; x < 8; x++) {
                        z.write(rgb >> 16 | 0x40);
                        z.write(rgb >> 8 | 0x40);
                        z.write(rgb | 0x40);
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        out.writeInt(data.length);
        out.write(type.getBytes(UTF_8));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** HTML pages the app opens in its web view: notices, knowledge entries, a library's contact and about. */
    private byte[] page(String path, Map<String, String> p) {
        String title = null, text = null;
        if (path.equals("/page/notice") || path.equals("/page/knowledge")) {
            Entry e = byId(path.endsWith("notice") ? st.notices : st.knowledge, num(p.get("id")), x -> x.id);
            if (e != null) {
                title = e.title;
                text = e.content;
            }
        } else if (path.equals("/page/contact") || path.equals("/page/about") || path.equals("/index.php")) {
            Company c = byId(st.companies, num(p.get("cid")), x -> x.id);
            boolean about = path.endsWith("about") || p.getOrDefault("s", "").endsWith("about");
            title = about ? "关于我们" : "联系我们";
            text = c == null ? "请先选择图书馆" : c.title + "：" + (about ? c.about : c.contact);
        }
        return title == null ? null : ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>").getBytes(UTF_8);
    }

    // ---- the API ----

    private Map<String, Object> api(Map<String, String> p) {
        String a = p.getOrDefault("a", "");
        String auth = p.getOrDefault("auth", "");
        Member m = tokens.containsKey(auth) ? byId(st.members, tokens.get(auth), x -> x.id) : null;
        Map<String, Object> reply = open(a, p, m, auth);
        if (reply == null) {
            reply = m == null ? r(0, "您还没有登录") : member(a, p, m, auth);
        }
        if (m == null && a.equals("getLeave")) reply.putIfAbsent("leave_status", 0);
        reply.putIfAbsent("isLogin", m == null ? 0 : 1);
        return reply;
    }

    /** Actions open to everyone; null for member actions. */
    private Map<String, Object> open(String a, Map<String, String> p, Member m, String auth) {
        switch (a) {
            case "version":
                return r(1, "", "versonCode", version, "url", apk == null ? "" : HOST + "/apk/" + version + ".apk",
                        "info", info);
            case "doLogin": {
                Member u = byName(p.get("username"));
                if (u == null || !u.password.equalsIgnoreCase(p.getOrDefault("password", ""))) {
                    return r(0, "用户名或密码错误");
                }
                StringBuilder token = new StringBuilder();
                for (int i = 0; i < 32; i++) token.append(Integer.toHexString(random.nextInt(16)));
                tokens.put(token.toString(), u.id);
                return r(1, "登录成功", "data", map("id", String.valueOf(u.id),
                        "ctitle", byId(st.companies, u.cid, x -> x.id).title, "companyid", u.cid,
                        "username", u.username, "password", u.password, "auth", token.toString(), "intime", u.intime));
            }
            case "chkauth":
                return m == null ? r(0, "登录已失效，请重新登录") : r(1, "");
            case "getCompany":
                return r(1, "", "data", list(st.companies, c -> map("id", c.id, "title", c.title, "domain", c.domain,
                        "img", HOST + "/img/company" + c.id + ".png")));
            case "getPlan":
                return r(1, "", "data", list(filter(st.plans, x -> x.cid == num(p.get("cid"))), x -> map("id", x.id,
                        "title", x.title, "booknum", x.booknum, "deposit", x.deposit, "lend_level", x.lend_level,
                        "lend_times", x.lend_times, "price", x.price, "times", x.times)));
            case "register":
                return register(p);
            case "feedback":
                if (p.getOrDefault("content", "").trim().isEmpty()) return r(0, "请输入反馈内容");
                st.feedback.add(Map.of("username", m == null ? "" : m.username, "content", p.get("content"),
                        "intime", now()));
                return r(1, "提交成功，感谢您的反馈");
            case "index": {
                List<Book> top = new ArrayList<>(st.books);
                top.sort(Comparator.comparingInt((Book b) -> -b.clickcount));
                return r(1, "", "topic", list(top.subList(0, 4), b -> map("title", b.title,
                        "url", url("bookData", b.id, auth), "img", img(b, 1))),
                        "data", list(notices(num(p.get("cid"))), n -> map("title", n.title,
                        "url", HOST + "/page/notice?id=" + n.id)));
            }
            case "getSearch":
                return r(1, "", "age", dims(st.ages), "author", dims(st.authors), "press", dims(st.presses),
                        "award", dims(st.awards), "theme", dims(st.themes));
            case "getBookList":
                return paged(p, filter(st.books, b -> b.title.contains(p.getOrDefault("title", ""))
                        && is(p, "age", b.age) && is(p, "author", b.author) && is(p, "press", b.press)
                        && is(p, "award", b.award) && is(p, "theme", b.theme)), b -> row(b, m, auth));
            case "getTopBook": {
                List<Book> top = new ArrayList<>(st.books);
                top.sort(Comparator.comparingInt((Book b) -> -b.clickcount));
                return paged(p, top, b -> row(b, m, auth));
            }
            case "bookData":
                return book(p, m, auth);
            case "getComment": {
                List<Comment> cs = filter(st.comments, c -> c.bookid == num(p.get("id")));
                cs.sort(Comparator.comparing((Comment c) -> c.intime).reversed());
                return paged(p, cs, c -> map("username", c.username, "content", c.content, "star", c.star,
                        "intime", c.intime));
            }
            case "knowledge":
                return paged(p, st.knowledge, e -> map("title", e.title, "img", HOST + "/img/knowledge" + e.id + ".png",
                        "content", e.content, "url", HOST + "/page/knowledge?id=" + e.id));
            case "getNotice":
                return paged(p, notices(m == null ? 0 : m.cid), e -> map("title", e.title,
                        "img", HOST + "/img/notice" + e.id + ".png", "content", e.content,
                        "url", HOST + "/page/notice?id=" + e.id));
            case "sendTime":
                return r(1, "", "data", st.sendtimes);
            default:
                return null;
        }
    }

    /** Actions of a logged-in member. */
    private Map<String, Object> member(String a, Map<String, String> p, Member m, String auth) {
        Book b = byId(st.books, num(p.get("id")), x -> x.id);
        switch (a) {
            case "getLendData":
                return r(1, "", "favorite", String.valueOf(m.favorite.size()), "packet", String.valueOf(m.packet.size()));
            case "takePacket":
                if (b == null) return r(0, "绘本不存在");
                if (m.packet.remove((Integer) b.id)) {
                    b.kucun++;
                    return r(1, "已从书包中移除", "packetCount", m.packet.size());
                }
                return take(m, b, "1".equals(p.get("do")));
            case "takeFavorite":
                if (b == null) return r(0, "绘本不存在");
                if (m.favorite.remove((Integer) b.id)) return r(1, "已取消收藏", "favoriteCount", m.favorite.size());
                m.favorite.add(b.id);
                return r(1, "收藏成功", "favoriteCount", m.favorite.size());
            case "deletePacket": {
                int id = num(p.get("bookid"));
                if (id == -1) {
                    for (int bookid : m.packet) byId(st.books, bookid, x -> x.id).kucun++;
                    m.packet.clear();
                    return r(1, "书包已清空");
                }
                if (!m.packet.remove((Integer) id)) return r(0, "该绘本不在书包中");
                byId(st.books, id, x -> x.id).kucun++;
                return r(1, "已从书包中移除");
            }
            case "moveFav":
                if (b == null || !m.packet.remove((Integer) b.id)) return r(0, "该绘本不在书包中");
                b.kucun++;
                if (!m.favorite.contains(b.id)) m.favorite.add(b.id);
                return r(1, "已移入收藏");
            case "movePacket": {
                if (b == null || !m.favorite.contains(b.id)) return r(0, "该绘本不在收藏中");
                Map<String, Object> reply = m.packet.contains(b.id) ? r(1, "") : take(m, b, true);
                if ((int) reply.get("status") != 1) return reply;
                m.favorite.remove((Integer) b.id);
                return r(1, "已移入书包");
            }
            case "deleteFav":
                return b != null && m.favorite.remove((Integer) b.id) ? r(1, "已取消收藏") : r(0, "该绘本不在收藏中");
            case "comment":
                if (b == null) return r(0, "绘本不存在");
                if (p.getOrDefault("content", "").trim().isEmpty()) return r(0, "评论内容不能为空");
                Comment c = new Comment();
                c.bookid = b.id;
                c.username = m.username;
                c.content = p.get("content");
                c.star = p.getOrDefault("star", "");
                c.intime = now();
                st.comments.add(c);
                return r(1, "评论成功");
            case "getPacket":
                return r(1, "", "booknum", num(plan(m).booknum), "data", list(m.packet, id -> {
                    Book x = byId(st.books, id, y -> y.id);
                    return map("title", x.title, "img", img(x, 1), "age", dim(st.ages, x.age),
                            "theme", dim(st.themes, x.theme), "url", url("bookData", x.id, auth),
                            "deleteUrl", API + "?a=deletePacket&bookid=" + x.id + "&auth=" + enc(auth),
                            "moveFav", url("moveFav", x.id, auth));
                }));
            case "getFavorite":
                return paged(p, m.favorite, id -> {
                    Book x = byId(st.books, id, y -> y.id);
                    return map("title", x.title, "img", img(x, 1), "age", dim(st.ages, x.age),
                            "theme", dim(st.themes, x.theme), "url", url("bookData", x.id, auth),
                            "movePacket", url("movePacket", x.id, auth), "deleteFav", url("deleteFav", x.id, auth));
                });
            case "confirmOrder":
                if (m.packet.isEmpty()) return r(0, "书包里还没有绘本");
                return r(1, "", "address", m.address, "phone", m.phone, "name", m.name, "sendtime", m.sendtime,
                        "data", list(m.packet, id -> map("title", byId(st.books, id, x -> x.id).title)));
            case "doOrder": {
                if (m.packet.isEmpty()) return r(0, "书包里还没有绘本");
                Order o = new Order();
                o.id = st.orders.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
                o.memberid = m.id;
                o.intime = now();
                o.status = "待配送";
                o.books = new ArrayList<>(m.packet);
                o.process.add(new Step(o.intime, "订单已提交，等待配送"));
                st.orders.add(o);
                m.packet.clear();
                return r(1, "订单提交成功");
            }
            case "getNewOrder": {
                List<Order> os = orders(m);
                if (os.isEmpty()) return r(0, "您还没有借阅订单");
                Order o = os.get(0);
                return r(1, "", "data", list(o.books, id -> {
                    Book x = byId(st.books, id, y -> y.id);
                    return map("title", x.title, "img", img(x, 1), "url", url("bookData", x.id, auth));
                }), "lastOrder", map("intime", o.intime, "renew_url", o.renew == 1 ? "" : url("renew", o.id, auth),
                        "renew", o.renew, "url", url("orderInfo", o.id, auth), "img", orderImg(o), "status", o.status,
                        "dotime", o.process.get(o.process.size() - 1).dotime, "title", "订单" + o.id,
                        "process", o.process));
            }
            case "renew": {
                Order o = filter(orders(m), x -> x.id == num(p.get("id"))).stream().findFirst().orElse(null);
                if (o == null) return r(0, "订单不存在");
                if (o.renew == 1) return r(0, "该订单已经续借过了");
                if (!"1".equals(p.get("do"))) return r(-1, "确定要续借这" + o.books.size() + "本绘本吗？");
                o.renew = 1;
                o.process.add(new Step(now(), "已续借"));
                return r(1, "续借成功");
            }
            case "getHistoryOrder":
                return paged(p, orders(m), o -> map("intime", o.intime,
                        "price", String.format(Locale.ROOT, "%.2f", o.books.stream().mapToDouble(id ->
                                Double.parseDouble(byId(st.books, id, x -> x.id).tprice)).sum()),
                        "img", orderImg(o), "url", url("orderInfo", o.id, auth), "status", o.status,
                        "dotime", o.process.get(o.process.size() - 1).dotime, "title", "订单" + o.id));
            case "orderInfo": {
                Order o = filter(orders(m), x -> x.id == num(p.get("id"))).stream().findFirst().orElse(null);
                if (o == null) return r(0, "订单不存在", "data", List.of());
                return r(1, "", "data", list(o.books, id -> {
                    Book x = byId(st.books, id, y -> y.id);
                    return map("title", x.title, "clickcount", String.valueOf(x.clickcount),
                            "lendcount", String.valueOf(filter(st.orders, y -> y.books.contains(id)).size()),
                            "selflendcount", String.valueOf(filter(orders(m), y -> y.books.contains(id)).size()),
                            "img", img(x, 1), "url", url("bookData", x.id, auth));
                }));
            }
            case "getUserInfo": {
                Plan pl = plan(m);
                List<Order> os = orders(m);
                int times = num(pl.times);
                LocalDate next = LocalDate.parse((os.isEmpty() ? m.begintime : os.get(0).intime).substring(0, 10));
                do next = next.plusDays(Math.max(1, pl.days)); while (next.isBefore(LocalDate.now()));
                return r(1, "", "userInfo", map("lend_booknum", String.valueOf(os.stream().mapToInt(o -> o.books.size()).sum()),
                        "times", pl.times, "lend_finish_times", String.valueOf(os.size()),
                        "lend_overage_times", String.valueOf(Math.max(0, times - os.size())),
                        "next_sendtime", next.toString(),
                        "status", leave(m) == null ? "正常" : "请假中", "address", m.address, "name", m.name,
                        "phone", m.phone, "sendtime", m.sendtime, "lend_level", pl.lend_level, "title", pl.title,
                        "begintime", m.begintime, "endtime", m.endtime, "lend_times", pl.lend_times,
                        "booknum", pl.booknum, "price", pl.price, "intime", m.intime));
            }
            case "getAddress":
                return r(1, "", "data", map("address", m.address, "phone", m.phone, "name", m.name,
                        "sendtime", m.sendtime));
            case "updateAddress": {
                String address = p.getOrDefault("address", ""), name = p.getOrDefault("name", ""),
                        phone = p.getOrDefault("phone", "");
                if (address.isEmpty() || name.isEmpty() || phone.isEmpty()) return r(0, "请填写配送地址、联系人和联系电话");
                m.address = address;
                m.name = name;
                m.phone = phone;
                m.sendtime = p.getOrDefault("sendtime", m.sendtime);
                return r(1, "修改成功");
            }
            case "getLeave": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = m.leaves.size() - 1; i >= 0; i--) {
                    Leave l = m.leaves.get(i);
                    rows.add(map("begintime", l.begintime, "endtime", l.endtime,
                            "days", l.endtime.isEmpty() ? days(l.begintime, now()) : l.days));
                }
                return r(1, "", "leave_status", leave(m) == null ? 0 : 1, "data", rows);
            }
            case "doLeave": {
                Leave l = leave(m);
                if ("1".equals(p.get("status"))) {
                    if (l != null) return r(0, "您已经在请假中");
                    l = new Leave();
                    l.begintime = now();
                    m.leaves.add(l);
                    return r(1, "请假申请已提交");
                }
                if (l == null) return r(0, "您当前没有请假");
                l.endtime = now();
                l.days = days(l.begintime, l.endtime);
                return r(1, "已取消请假");
            }
            default:
                return r(0, "未知的请求");
        }
    }

    private Map<String, Object> register(Map<String, String> p) {
        int cid = num(p.get("cid"));
        Plan pl = byId(st.plans, num(p.get("planid")), x -> x.id);
        String username = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
        if (byId(st.companies, cid, x -> x.id) == null) return r(0, "请选择图书馆");
        if (pl == null || pl.cid != cid) return r(0, "请选择借阅计划");
        if (username.isEmpty() || password.isEmpty()) return r(0, "请输入账号和密码");
        if (byName(username) != null) return r(0, "该账号已被注册");
        Member n = new Member();
        n.id = st.members.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        n.cid = cid;
        n.planid = pl.id;
        n.username = username;
        n.password = password.toLowerCase();
        n.name = p.getOrDefault("name", "");
        n.phone = p.getOrDefault("phone", "");
        n.address = p.getOrDefault("address", "");
        n.sendtime = p.getOrDefault("sendtime", "");
        n.email = p.getOrDefault("email", "");
        n.bbname = p.getOrDefault("bbname", "");
        n.birthday = p.getOrDefault("birthday", "");
        n.paytype = p.getOrDefault("paytype", "0");
        n.begintime = LocalDate.now().toString();
        n.endtime = LocalDate.now().plusYears(1).toString();
        n.intime = now();
        st.members.add(n);
        return r(1, "1".equals(n.paytype) ? "注册成功，请在网上支付会费" : "注册成功，请到馆内缴纳会费");
    }

    private Map<String, Object> book(Map<String, String> p, Member m, String auth) {
        Book b = byId(st.books, num(p.get("id")), x -> x.id);
        if (b == null) return r(0, "绘本不存在");
        b.clickcount++;
        List<Map<String, Object>> imgs = new ArrayList<>();
        for (int i = 1; i <= Math.max(1, b.imgs); i++) imgs.add(map("img", img(b, i)));
        return r(1, "", "bookid", b.id, "kucun", b.kucun, "clickcount", String.valueOf(b.clickcount),
                "title", b.title, "theme", dim(st.themes, b.theme), "age", dim(st.ages, b.age), "zhucong", b.zhucong,
                "tprice", b.tprice, "author", dim(st.authors, b.author), "press", dim(st.presses, b.press),
                "summary", b.summary, "dangdang_url", "", "comment_url", url("comment", b.id, auth),
                "favorite", m != null && m.favorite.contains(b.id) ? "1" : "",
                "packet", m != null && m.packet.contains(b.id) ? "1" : "",
                "takeFavorite", url("takeFavorite", b.id, auth), "takePacket", url("takePacket", b.id, auth),
                "packaging", b.packaging, "imgs", imgs, "cong", list(b.cong, id -> {
                    Book x = byId(st.books, id, y -> y.id);
                    return map("title", x.title, "url", url("bookData", x.id, auth), "img", img(x, 1));
                }));
    }

    /** Puts a book into the packet: no series, stock needed, a book borrowed before asks to confirm first. */
    private Map<String, Object> take(Member m, Book b, boolean confirmed) {
        if ("2".equals(b.zhucong)) return r(0, "丛书系列请选择其中的单本绘本");
        if (b.kucun < 1) return r(0, "《" + b.title + "》暂无库存");
        if (!confirmed && !filter(orders(m), o -> o.books.contains(b.id)).isEmpty()) {
            return r(-1, "您已经借阅过《" + b.title + "》，确定还要放入书包吗？");
        }
        m.packet.add(b.id);
        b.kucun--;
        return r(1, "已放入书包", "packetCount", m.packet.size());
    }

    private Map<String, Object> row(Book b, Member m, String auth) {
        return map("url", url("bookData", b.id, auth), "title", b.title, "img", img(b, 1),
                "age", dim(st.ages, b.age), "theme", dim(st.themes, b.theme), "author", dim(st.authors, b.author),
                "bookid", b.id, "dangdang_url", "", "zhucong", b.zhucong,
                "packet", m != null && m.packet.contains(b.id) ? "1" : "",
                "favorite", m != null && m.favorite.contains(b.id) ? "1" : "", "kucun", b.kucun,
                "takePacket", url("takePacket", b.id, auth), "takeFavorite", url("takeFavorite", b.id, auth));
    }

    /** One page of rows: page size PAGE, nextpage/lastpage repeat the request's own parameters with another page. */
    private <T> Map<String, Object> paged(Map<String, String> p, List<T> all, Function<T, Map<String, Object>> f) {
        int total = all.size(), pages = Math.max(1, (total + PAGE - 1) / PAGE);
        int page = Math.min(Math.max(1, num(p.get("page"))), pages);
        StringBuilder link = new StringBuilder(API + "?");
        p.forEach((k, v) -> {
            if (!k.equals("x") && !k.equals("page")) link.append(enc(k)).append('=').append(enc(v)).append('&');
        });
        return r(1, "", "lastpage", page > 1 ? link + "page=" + (page - 1) : "",
                "nextpage", page < pages ? link + "page=" + (page + 1) : "", "totalpage", pages, "totalrecords", total,
                "data", list(all.subList((page - 1) * PAGE, Math.min(page * PAGE, total)), f));
    }

    // ---- small helpers ----

    private static Map<String, Object> r(int status, String msg, Object... kv) {
        Map<String, Object> m = map(kv);
        Map<String, Object> reply = map("status", status, "msg", msg);
        reply.putAll(m);
        return reply;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    private static <T, R> List<R> list(List<T> in, Function<T, R> f) {
        return in.stream().map(f).collect(Collectors.toList());
    }

    private static <T> List<T> filter(List<T> in, Predicate<T> f) {
        return in.stream().filter(f).collect(Collectors.toList());
    }

    private static <T> T byId(List<T> in, int id, Function<T, Integer> key) {
        return in.stream().filter(x -> key.apply(x) == id).findFirst().orElse(null);
    }

    private Member byName(String username) {
        return st.members.stream().filter(x -> x.username.equals(username)).findFirst().orElse(null);
    }

    private Plan plan(Member m) {
        return byId(st.plans, m.planid, x -> x.id);
    }

    /** The member's orders, newest first. */
    private List<Order> orders(Member m) {
        List<Order> os = filter(st.orders, o -> o.memberid == m.id);
        os.sort(Comparator.comparingInt((Order o) -> -o.id));
        return os;
    }

    private List<Entry> notices(int cid) {
        List<Entry> ns = filter(st.notices, n -> cid == 0 || n.cid == cid);
        ns.sort(Comparator.comparing((Entry n) -> n.intime).reversed());
        return ns;
    }

    private static Leave leave(Member m) {
        return m.leaves.stream().filter(l -> l.endtime.isEmpty()).findFirst().orElse(null);
    }

    private static List<String> dims(List<Dim> ds) {
        return list(ds, d -> d.id + "|" + d.title);
    }

    private static String dim(List<Dim> ds, int id) {
        Dim d = byId(ds, id, x -> x.id);
        return d == null ? "" : d.title;
    }

    private static boolean is(Map<String, String> p, String key, int id) {
        String v = p.getOrDefault(key, "");
        return v.isEmpty() || v.equals(String.valueOf(id));
    }

    private String orderImg(Order o) {
        return o.books.isEmpty() ? "" : img(byId(st.books, o.books.get(0), x -> x.id), 1);
    }

    private static String img(Book b, int n) {
        return HOST + "/img/book" + b.id + "_" + n + ".png";
    }

    private static String url(String action, int id, String auth) {
        return API + "?a=" + action + "&id=" + id + "&auth=" + enc(auth);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static int days(String from, String to) {
        return (int) ChronoUnit.DAYS.between(LocalDate.parse(from.substring(0, 10)), LocalDate.parse(to.substring(0, 10)));
    }
}
