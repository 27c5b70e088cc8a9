package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud REST server, on 127.0.0.1 at the app's REST port (Const.SP_REST, 8080): the account service /rest/casAuth/*, the app
 * service /rest/app/* (chat, tips, app and firmware versions, feedback, bug reports) and the files it serves under
 * /files/. All state is in memory. It runs on httpcore's server, not the JDK's: the JDK's writes "Set-cookie",
 * and AuthHelper looks up the header "Set-Cookie" by its exact name. Tests read and set the state through the
 * static members.
 */
public class RestServer {

    /** A service account; password is the MD5 hex the app sends, third maps a platform id to {thirdId, nickname}. */
    public static class Account {
        public final long userId;
        public String phone, email, nickname, password, figureUrl;
        public final Map<Integer, String[]> third = new TreeMap<>();
        public List<String> guids = new ArrayList<>();

        Account(long userId) {
            this.userId = userId;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>(), tb = new LinkedHashMap<>();
            for (Map.Entry<Integer, String[]> e : third.entrySet())
                tb.put(e.getKey().toString(), map("thirdId", e.getValue()[0], "nickname", e.getValue()[1]));
            m.put("userId", userId);
            m.put("phone", phone);
            m.put("email", email);
            m.put("nickname", nickname);
            m.put("password", password);
            m.put("figureUrl", figureUrl);
            m.put("thirdBind", tb);
            return m;
        }
    }

    /** The id the service writes chat messages under. */
    public static final long SERVICE_ID = 0;
    /** The shortest time between two SMS codes to one phone. */
    public static long smsIntervalMs = 60000;
    /** What the service logged: bug (crash) reports, feedback forms, mails sent, SMS sent (JSON or text each). */
    public static final List<String> bugReports = new CopyOnWriteArrayList<>(), feedbacks =
            new CopyOnWriteArrayList<>(), mails = new CopyOnWriteArrayList<>(), smsLog = new CopyOnWriteArrayList<>();

    static final int FACE_MAX = 512 * 1024;
    static final ObjectMapper om = new ObjectMapper();
    static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final Random rnd = new SecureRandom();

    static HttpServer server;
    static int port;
    static long nextId, lastTime;
    static final Map<Long, Account> users = new LinkedHashMap<>();
    static final Map<String, Long> tgts = new TreeMap<>(), sessions = new TreeMap<>();
    static final Map<String, Object[]> sms = new TreeMap<>(); // phone -> {code, time}
    static final Map<Long, List<Map<String, Object>>> chats = new TreeMap<>();
    static final List<Map<String, Object>> tips = new ArrayList<>();
    static final Map<String, byte[]> files = new TreeMap<>();
    static int appVer, otaVer;
    static String appVerName, otaVerName;

    /** Starts the server at the port the app uses, 8080, or the one the system property server.rest.port names. */
    public static void start() throws IOException {
        start(Integer.getInteger("server.rest.port", 8080));
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null)
            return;
        reset();
        HttpServer s = ServerBootstrap.bootstrap().setLocalAddress(InetAddress.getByName("127.0.0.1"))
                .setListenerPort(port).setSocketConfig(SocketConfig.custom().setSoReuseAddress(true).build())
                .registerHandler("*", RestServer::handle).create();
        s.start();
        server = s;
        RestServer.port = s.getLocalPort();
    }

    public static synchronized void stop() {
        if (server != null)
            server.shutdown(1, TimeUnit.SECONDS);
        server = null;
    }

    /** Forgets accounts, sessions, codes, chats and logs; tips and versions go back to the first ones. */
    public static synchronized void reset() {
        users.clear();
        tgts.clear();
        sessions.clear();
        sms.clear();
        chats.clear();
        tips.clear();
        files.clear();
        bugReports.clear();
        feedbacks.clear();
        mails.clear();
        smsLog.clear();
        nextId = 1000;
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        addTip("Descale every month", "A little white vinegar brought to the boil keeps the element clean.", now - 2 * day);
        addTip("Keep-warm saves power", "Holding water warm costs less than boiling it again.", now - day);
        addTip("Green tea likes 80 degrees", "Boiling water makes green tea bitter; pick 80 degrees.", now - 3600 * 1000L);
        setAppVersion(2, "1.1.0");
        setOtaVersion(2, "2.0");
    }

    /** Adds an account with a phone or e-mail and a plain password; returns its userId. */
    public static synchronized long addAccount(String account, String password, String nickname) {
        boolean phone = isPhone(account);
        return newAccount(phone ? account : null, phone ? null : account, nickname, md5(password)).userId;
    }

    /** The account with this phone or e-mail, or null. */
    public static synchronized Account account(String phoneOrEmail) {
        for (Account a : users.values())
            if (phoneOrEmail != null && (phoneOrEmail.equals(a.phone) || phoneOrEmail.equalsIgnoreCase(a.email)))
                return a;
        return null;
    }

    public static synchronized Account account(long userId) {
        return users.get(userId);
    }

    /** The account a JSESSIONID belongs to, or null; a session lasts from login to logout. */
    public static synchronized Account session(String jsessionId) {
        Long id = sessions.get(jsessionId);
        return id == null ? null : users.get(id);
    }

    /** The last SMS code sent to the phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        Object[] c = sms.get(phone);
        return c == null ? null : (String) c[0];
    }

    /** The chat of a user, oldest first, each {fromUserId, postTime, nickname, message}. */
    public static synchronized List<Map<String, Object>> chat(long userId) {
        return new ArrayList<>(chat0(userId));
    }

    /** The service writes a message to the user. */
    public static synchronized void say(long userId, String text) {
        chat0(userId).add(map("fromUserId", SERVICE_ID, "postTime", tick(), "nickname", "Service", "message", text));
    }

    /** Publishes a tip now, with a picture it serves; returns its id. */
    public static synchronized long addTip(String title, String summary) {
        return addTip(title, summary, System.currentTimeMillis());
    }

    public static synchronized void setAppVersion(int code, String name) {
        appVer = code;
        appVerName = name;
        files.put("app_" + code + ".apk", apk(name));
    }

    public static synchronized void setOtaVersion(int code, String name) {
        otaVer = code;
        otaVerName = name;
        files.put("ota_" + code + ".bin", ota(code));
    }

    static void handle(HttpRequest req, HttpResponse resp, HttpContext ctx) throws IOException {
        String uri = req.getRequestLine().getUri();
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q), name = path.substring(path.lastIndexOf('/') + 1);
        JsonNode in = null;
        if (req instanceof HttpEntityEnclosingRequest) {
            String body = EntityUtils.toString(((HttpEntityEnclosingRequest) req).getEntity(), StandardCharsets.UTF_8);
            try {
                in = om.readTree(body);
            } catch (IOException e) {
                in = om.getNodeFactory().textNode(body);
            }
        }
        if (in == null || !in.isObject()) {
            ObjectNode o = om.createObjectNode();
            for (String kv : q < 0 ? new String[0] : uri.substring(q + 1).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    o.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            if (in != null)
                o.set("body", in);
            in = o;
        }
        Header host = req.getFirstHeader("Host"), cookie = req.getFirstHeader("Cookie");
        String sid = cookie == null ? "" : cookie.getValue().replaceAll(".*JSESSIONID=([^;]*).*", "$1");
        String base = "http://" + (host != null ? host.getValue() : "127.0.0.1:" + port);
        Object out = null;
        try {
            synchronized (RestServer.class) {
                if (path.startsWith("/files/"))
                    out = files.get(name);
                else if (path.startsWith("/rest/casAuth/"))
                    out = auth(name, in, base, sid, resp);
                else if (path.startsWith("/rest/app/"))
                    out = app(name, in, base);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp.setStatusCode(500);
            out = "error: " + e;
        }
        String log = "REST " + req.getRequestLine().getMethod() + " " + path + " -> "
                + (out instanceof byte[] ? ((byte[]) out).length + " bytes" : out);
        System.out.println(log.length() > 300 ? log.substring(0, 300) + "..." : log);
        if (out == null) {
            resp.setStatusCode(404);
            out = "not found: " + path;
        }
        if (out instanceof byte[]) {
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                    : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            resp.setEntity(new ByteArrayEntity((byte[]) out, ContentType.create(type)));
        } else if (out instanceof String) {
            resp.setEntity(new ByteArrayEntity(((String) out).getBytes(StandardCharsets.UTF_8),
                    ContentType.create(((String) out).startsWith("<") ? "text/html" : "text/plain", StandardCharsets.UTF_8)));
        } else {
            resp.setEntity(new ByteArrayEntity(om.writeValueAsBytes(out), ContentType.APPLICATION_JSON));
        }
    }

    /** The account service: each reply carries one of the result codes the app's AuthManager branches on. */
    static Object auth(String name, JsonNode in, String base, String sid, HttpResponse resp) {
        Account a = users.get(in.path("userId").asLong(-1)), o;
        String acc = s(in, "account");
        switch (name) {
            case "register": {
                int bad = invalid(acc);
                if (bad != 0)
                    return rc(bad);
                boolean phone = isPhone(acc);
                if (account(acc) != null)
                    return rc(phone ? 1001 : 1002);
                if (phone && !codeOk(acc, s(in, "verifyCode")))
                    return rc(1007);
                byte[] face = face(s(in, "figure"));
                if (face != null && face.length == 0)
                    return rc(1006);
                if (s(in, "password") == null)
                    return rc(-1);
                a = newAccount(phone ? acc : null, phone ? null : acc, s(in, "nickname"), s(in, "password"));
                if (face != null)
                    a.figureUrl = saveFace(a, face, base);
                sms.remove(acc);
                return rc(0);
            }
            case "loginFromApp":
                a = account(acc);
                if (a == null || !a.password.equalsIgnoreCase(String.valueOf(s(in, "password"))))
                    return rc(1013);
                return login(a, resp);
            case "loginFrom3rd": {
                int plat = in.path("type").asInt();
                if (acc == null || s(in, "cert") == null || plat < 1 || plat > 3)
                    return rc(-1);
                a = bound(plat, acc);
                if (a == null) {
                    String nick = s(in, "nickname");
                    a = newAccount(null, null, nick, md5(""));
                    if (nick == null)
                        a.nickname = "User " + a.userId;
                    a.figureUrl = s(in, "figureUrl");
                    a.third.put(plat, new String[]{acc, a.nickname});
                }
                return login(a, resp);
            }
            case "logoutFromApp":
                tgts.remove(String.valueOf(s(in, "tgt")));
                sessions.remove(sid);
                return rc(0);
            case "getST":
                return tgts.containsKey(String.valueOf(s(in, "tgt"))) ? map("rc", 0, "st", "ST-" + UUID.randomUUID()) : rc(-1);
            case "getUserInfo":
                return a == null ? rc(-1) : map("rc", 0, "user", a.json());
            case "updateUserInfo": {
                if (a == null)
                    return rc(-1);
                String ph = s(in, "phone"), em = s(in, "email"); // absent: unchanged, "": cleared
                boolean bp = ph != null && !ph.isEmpty() && !isPhone(ph), be = em != null && !em.isEmpty() && !isEmail(em);
                if (bp || be)
                    return rc(bp && be ? 1005 : bp ? 1003 : 1004);
                if (ph != null && !ph.isEmpty() && (o = account(ph)) != null && o != a)
                    return rc(1001);
                if (em != null && !em.isEmpty() && (o = account(em)) != null && o != a)
                    return rc(1002);
                if (ph != null)
                    a.phone = ph.isEmpty() ? null : ph;
                if (em != null)
                    a.email = em.isEmpty() ? null : em;
                if (s(in, "nickname") != null)
                    a.nickname = s(in, "nickname");
                return rc(0);
            }
            case "updateFigure": {
                if (a == null)
                    return rc(-1);
                byte[] face = face(s(in, "figure"));
                if (face == null || face.length == 0)
                    return rc(1006);
                return map("rc", 0, "figureUrl", a.figureUrl = saveFace(a, face, base));
            }
            case "modifyPwd":
                if (a == null || s(in, "newPwd") == null)
                    return rc(-1);
                if (!a.password.equalsIgnoreCase(String.valueOf(s(in, "oldPwd"))))
                    return rc(1008);
                a.password = s(in, "newPwd");
                return rc(0);
            case "bind3rd": {
                int plat = in.path("platType").asInt();
                String id = s(in, "thirdId");
                if (a == null)
                    return rc(1015);
                if (id == null || plat < 1 || plat > 3)
                    return rc(-1);
                if ((o = bound(plat, id)) != null && o != a)
                    return rc(1014);
                a.third.put(plat, new String[]{id, s(in, "nickname")});
                return rc(0);
            }
            case "unbind3rd":
                if (a == null)
                    return rc(1015);
                a.third.remove(in.path("platType").asInt());
                return rc(0);
            case "bindDevice":
            case "unbindDevice": {
                if (a == null)
                    return rc(-1);
                List<String> guids = new ArrayList<>();
                for (JsonNode g : in.path("guids"))
                    guids.add(g.asText());
                if (name.equals("bindDevice"))
                    a.guids = guids;
                else
                    a.guids.removeAll(guids);
                return rc(0);
            }
            case "getVerifyCode": {
                String phone = s(in, "phone");
                if (!isPhone(phone))
                    return rc(1003);
                Object[] last = sms.get(phone);
                long now = System.currentTimeMillis();
                if (last != null && now - (Long) last[1] < smsIntervalMs)
                    return rc(1010);
                String code = String.format("%06d", rnd.nextInt(1000000));
                sms.put(phone, new Object[]{code, now});
                smsLog.add("SMS to " + phone + ": your verification code is " + code);
                System.out.println(smsLog.get(smsLog.size() - 1));
                // an account's phone (password reset) gets no code back: resetPwdByPhone checks the one entered;
                // a new phone's code comes back, since the bind-phone and profile saves carry none to check
                return account(phone) != null ? rc(0) : map("rc", 0, "verifyCode", code);
            }
            case "resetPwdByPhone": {
                String phone = s(in, "phone");
                a = account(phone);
                if (a == null || !phone.equals(a.phone))
                    return rc(1011);
                if (!codeOk(phone, s(in, "verifyCode")))
                    return rc(1007);
                if (s(in, "password") == null)
                    return rc(-1);
                a.password = s(in, "password");
                sms.remove(phone);
                return rc(0);
            }
            case "resetPwdByEmail": {
                String email = s(in, "email");
                a = account(email);
                if (a == null || !email.equalsIgnoreCase(a.email))
                    return rc(1012);
                String pwd = Long.toString(Math.abs(rnd.nextLong()), 36).substring(0, 8);
                a.password = md5(pwd);
                mails.add("To " + a.email + ": your password was reset; the new password is " + pwd);
                System.out.println(mails.get(mails.size() - 1));
                return rc(0);
            }
            case "ifAccountRegister":
                return rc(invalid(acc) != 0 ? 1005 : account(acc) != null ? 1017 : 1016);
            default:
                return null;
        }
    }

    /** The app service; the names after /rest/app/ are those of ChatRestHelper and of the app's url_* strings. */
    static Object app(String name, JsonNode in, String base) {
        long userId = in.path("userId").asLong(-1), time = in.path("time").asLong();
        int count = in.path("count").asInt(100);
        Account a = users.get(userId);
        List<Map<String, Object>> chat = chat0(userId), res = new ArrayList<>();
        switch (name) {
            case "getMessageBeforeTime":
                for (Map<String, Object> m : chat)
                    if ((Long) m.get("postTime") < time)
                        res.add(m);
                return map("rc", 0, "messages", res.subList(Math.max(0, res.size() - count), res.size()));
            case "getMessageAfterTime":
                for (Map<String, Object> m : chat)
                    if ((Long) m.get("postTime") > time && res.size() < count)
                        res.add(m);
                return map("rc", 0, "messages", res);
            case "isExistMsgAfterTime":
                for (Map<String, Object> m : chat)
                    if ((Long) m.get("postTime") > time && !m.get("fromUserId").equals(userId))
                        return rc(1);
                return rc(0);
            case "sendChatMessage": {
                String msg = s(in, "message");
                if (a == null || msg == null || msg.trim().isEmpty())
                    return rc(-1);
                chat.add(map("fromUserId", userId, "postTime", tick(), "nickname", a.nickname, "message", msg));
                String topic = msg.trim().length() > 40 ? msg.trim().substring(0, 40) + "..." : msg.trim();
                say(userId, String.format("Hello %s, about \"%s\": %s", a.nickname, topic, topic.endsWith("?")
                        ? "we will answer your question here shortly." : "thank you, we have passed it on."));
                return rc(0);
            }
            case "submitFeedback": // url_feedback
            case "reportBug": // url_bugReprt
                (name.equals("reportBug") ? bugReports : feedbacks).add(in.toString());
                System.out.println((name.equals("reportBug") ? "Bug report: " : "Feedback: ") + in);
                return "ok";
            case "getAppVersion": // url_appUpgrade
                return map("verCode", appVer, "verName", appVerName, "downUrl", base + "/files/app_" + appVer + ".apk");
            case "getOtaVersion": // url_otaUpgrade
                return map("verCode", otaVer, "verName", otaVerName, "downUrl", base + "/files/ota_" + otaVer + ".bin");
            case "getTips": { // url_getTips
                long after = 0;
                try {
                    after = SDF.parse(s(in, "date")).getTime();
                } catch (Exception e) {
                }
                for (Map<String, Object> t : tips)
                    if ((Long) t.get("time") > after && res.size() < in.path("count").asInt(10)) {
                        Map<String, Object> m = new LinkedHashMap<>(t);
                        m.remove("time");
                        m.put("imgUrl", base + m.get("imgUrl"));
                        res.add(m);
                    }
                return res;
            }
            case "getTipsDetail": // url_getTipsDetail, the id appended
                for (Map<String, Object> t : tips)
                    if (t.get("id").toString().equals(s(in, "id")))
                        return String.format("<html><body><h2>%s</h2><p>%s</p><p>%s</p><img src=\"%s%s\"/></body></html>",
                                t.get("title"), t.get("date"), t.get("summary"), base, t.get("imgUrl"));
                return null;
            default:
                return null;
        }
    }

    static Map<String, Object> login(Account a, HttpResponse resp) {
        String tgt = "TGT-" + UUID.randomUUID(), sid = UUID.randomUUID().toString().replace("-", "");
        tgts.put(tgt, a.userId);
        sessions.put(sid, a.userId);
        resp.addHeader("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        return map("rc", 0, "tgt", tgt, "user", a.json());
    }

    static Account newAccount(String phone, String email, String nickname, String pwdMd5) {
        Account a = new Account(nextId++);
        a.phone = phone;
        a.email = email;
        a.nickname = nickname;
        a.password = pwdMd5;
        users.put(a.userId, a);
        return a;
    }

    static Account bound(int plat, String thirdId) {
        for (Account a : users.values())
            if (a.third.containsKey(plat) && a.third.get(plat)[0].equals(thirdId))
                return a;
        return null;
    }

    static List<Map<String, Object>> chat0(long userId) {
        return chats.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** A post time later than every one before, so that times order the messages. */
    static long tick() {
        return lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
    }

    /** Publishes a tip dated at time (ms); returns its id. */
    public static synchronized long addTip(String title, String summary, long time) {
        long id = tips.size() + 1;
        files.put("tip_" + id + ".png", png(id));
        tips.add(map("id", id, "date", SDF.format(time), "title", title, "summary", summary,
                "imgUrl", "/files/tip_" + id + ".png", "time", time));
        return id;
    }

    static boolean codeOk(String phone, String code) {
        Object[] c = sms.get(phone);
        return c != null && c[0].equals(code);
    }

    /** 0 for a phone or an e-mail, else the register code: 1003 bad phone, 1004 bad e-mail, 1005 neither. */
    static int invalid(String acc) {
        if (isPhone(acc) || isEmail(acc))
            return 0;
        return acc == null || acc.isEmpty() ? 1005 : acc.contains("@") ? 1004 : acc.matches("[+\\d -]+") ? 1003 : 1005;
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("\\+?\\d{6,15}");
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** The decoded face, null when none was sent, empty when it is no image or too big. */
    static byte[] face(String base64) {
        if (base64 == null)
            return null;
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return b.length > FACE_MAX || ImageIO.read(new java.io.ByteArrayInputStream(b)) == null ? new byte[0] : b;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** Stores the face under a new name each time, since the app caches faces by file name. */
    static String saveFace(Account a, byte[] face, String base) {
        String name = "face_" + a.userId + "_" + tick() + ".jpg";
        files.put(name, face);
        return base + "/files/" + name;
    }

    static byte[] png(long id) {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(id * 0.27f % 1, 0.5f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An apk (a zip) that names its version. */
    static byte[] apk(String verName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("version " + verName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * A firmware image of 4 KB: "OTA" and the version, then bytes from the version as seed. It holds no '{' or '}',
     * since the app sends it raw inside one {...} frame.
     */
    static byte[] ota(int verCode) {
        byte[] b = new byte[4096], head = ("OTA" + verCode + "\n").getBytes(StandardCharsets.US_ASCII);
        Random r = new Random(verCode);
        for (int i = 0; i < b.length; i++) {
            b[i] = i < head.length ? head[i] : (byte) r.nextInt(256);
            if (b[i] == '{' || b[i] == '}')
                b[i] = 0;
        }
        return b;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String s(JsonNode in, String key) {
        JsonNode n = in.get(key);
        return n == null || n.isNull() ? null : n.asText();
    }

    static Map<String, Object> rc(int rc) {
        return map("rc", rc);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
