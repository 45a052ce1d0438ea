/*
 * Stand-in of the ipassport app's backend, for local runs and tests (not the real service).
 * Backend: command line, HTTPS server on 127.0.0.1, request parsing, routing, the plain GETs
 * (uploaded images, course images, APK) and the /admin paths that play the back office.
 *
 * java -cp <classes>:<gson.jar> backend.Backend --port N --keystore F.p12 --storepass PW --seed seed.json --dir DIR
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A non-zero answer code with its message; any handler may throw it. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** A body that is not JSON (images, the APK). */
    record Raw(String type, byte[] bytes) {}

    interface Handler { Object handle(Req r) throws Exception; }

    /** One request: query + form/multipart fields in p, JSON body, uploaded files, the caller. */
    static final class Req {
        HttpExchange ex;
        String path, base;
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        JsonElement json;
        Store.User user;

        String str(String k) { return p.get(k); }
        String need(String k) {
            String v = p.get(k);
            if (v == null || v.isBlank()) throw new Fail(40001, "缺少参数 " + k);
            return v.trim();
        }
        int num(String k) {
            try { return Integer.parseInt(need(k)); } catch (NumberFormatException e) { throw new Fail(40001, "参数错误 " + k); }
        }
        int num(String k, int dflt) { return p.get(k) == null || p.get(k).isBlank() ? dflt : num(k); }
        /** The user the call names (user_id / userId) must be the logged-in one. */
        Store.User self(String k) {
            if (p.get(k) != null && num(k) != user.id) throw new Fail(40003, "无权操作其他用户");
            return user;
        }
        String header(String k) { return ex.getRequestHeaders().getFirst(k); }
    }

    static final Object LOCK = new Object();
    static Store store;
    static Path seedFile, dir;
    static byte[] apk;
    static final Map<String, Handler> routes = new HashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i], args[i + 1]);
        for (String k : List.of("--keystore", "--storepass", "--seed", "--dir"))
            if (!a.containsKey(k)) throw new IllegalArgumentException("missing " + k);
        seedFile = Paths.get(a.get("--seed"));
        dir = Paths.get(a.get("--dir"));
        reset();
        apk = makeApk();

        char[] pw = a.get("--storepass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(a.get("--keystore")))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a.getOrDefault("--port", "0"))), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        Api.register(routes);
        registerOwn();
        server.createContext("/", Backend::serve);
        server.start();
        System.out.println("Backend listening on 127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    /** Back to the seed: state reloaded, uploads and sms.log cleared. */
    static void reset() throws Exception {
        Files.createDirectories(dir.resolve("uploads"));
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("uploads"))) {
            for (Path f : ds) Files.delete(f);
        }
        Files.write(dir.resolve("sms.log"), new byte[0]);
        store = Store.load(seedFile);
    }

    /** What an SMS gateway would deliver: appended to sms.log and printed. */
    static void sms(String phone, String code) throws IOException {
        String line = "SMS " + phone + " " + code;
        Files.writeString(dir.resolve("sms.log"), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        System.out.println(line);
        System.out.flush();
    }

    // ---- HTTP plumbing ----

    static void serve(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = parse(ex);
            Handler h = routes.get(r.path);
            if (h == null) h = prefixRoute(r.path);
            if (h == null) {
                status = 404;
                out = reply(404, "not found");
            } else {
                synchronized (LOCK) { out = h.handle(r); }
                if (out == null) { status = 404; out = reply(404, "not found"); }
            }
        } catch (Fail f) {
            out = reply(f.code, f.getMessage());
        } catch (NumberFormatException | UnsupportedOperationException | ClassCastException e) {
            out = reply(40001, "参数错误");
        } catch (Exception e) {
            e.printStackTrace();
            out = reply(500, "服务器内部错误: " + e);
        }
        byte[] body;
        String type;
        if (out instanceof Raw raw) { body = raw.bytes(); type = raw.type(); }
        else { body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8); type = "application/json; charset=UTF-8"; }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
    static JsonObject ok() { return reply(0, ""); }
    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "https://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("").toLowerCase();
        if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), r.p);
        else if (ct.startsWith("multipart/form-data")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r);
        else if (body.length > 0 && (ct.contains("json") || ct.isEmpty())) {
            try { r.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)); }
            catch (JsonParseException e) { throw new Fail(40001, "JSON 格式错误"); }
        }
        return r;
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: parts with a filename go to files, the others to the fields. */
    static void multipart(byte[] body, String contentType, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!bm.find()) throw new Fail(40001, "multipart 缺少 boundary");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start), headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) r.files.put(name.group(1), content);
                else r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- plain GETs ----

    static Handler prefixRoute(String path) {
        Matcher m = Pattern.compile("ihuzhao/api/(binaryFile|course/courseUrl|course)/(\\d+)").matcher(path);
        if (!m.matches()) return null;
        int id = Integer.parseInt(m.group(2));
        if (m.group(1).equals("binaryFile")) return r -> upload(id);
        return r -> store.module(id) == null ? null : new Raw("image/png", png(id));
    }

    /** An uploaded file, served without credentials (PassportRequestActivity loads it bare). */
    static Object upload(int id) throws IOException {
        String name = store.uploads.get(id);
        if (name == null) return null;
        byte[] b = Files.readAllBytes(dir.resolve("uploads").resolve(name));
        String type = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "image/png"
                : b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 ? "image/jpeg" : "application/octet-stream";
        return new Raw(type, b);
    }

    /** A small course picture: a disc in a colour of its own per module. */
    static byte[] png(int id) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        var g = img.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.17f) % 1, 0.5f, 0.9f));
        g.fillOval(2, 2, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** An APK-like zip made at start-up, big enough for a visible download progress. */
    static byte[] makeApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("ipassport update package made by the backend stand-in; not an installable app.\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/filler.bin"));
            byte[] filler = new byte[256 * 1024];
            new Random(7).nextBytes(filler);
            zip.write(filler);
        }
        return out.toByteArray();
    }

    // ---- icare GETs and the back office ----

    static void registerOwn() {
        routes.put("icare/file/user", r -> null);
        routes.put("icare/upgrade", r -> "ipassport".equals(r.str("n")) ? new Raw("application/vnd.android.package-archive", apk) : null);
        routes.put("admin/reset", r -> { admin(r); reset(); return ok(); });
        routes.put("admin/version", r -> {
            admin(r);
            int v = r.num("version");
            if (v < 0) throw new Fail(40001, "version 不能为负");
            store.appVersion = v;
            return ok();
        });
        routes.put("admin/module", r -> {
            admin(r);
            Store.Module m = store.module(r.num("id"));
            if (m == null) throw new Fail(50001, "模块不存在");
            int flag = r.num("openQuestionFlag", m.openQuestionFlag), video = r.num("openVideoFlag", m.openVideoFlag);
            if (flag != 0 && flag != 1 || video != 0 && video != 1) throw new Fail(40001, "openQuestionFlag、openVideoFlag 只能是 0 或 1");
            m.openQuestionFlag = flag;
            m.openVideoFlag = video;
            return ok();
        });
        routes.put("admin/reply", r -> {
            admin(r);
            int id = r.num("id");
            Store.Message m = store.messages.stream().filter(x -> x.id == id && x.messageType == 1).findFirst()
                    .orElseThrow(() -> new Fail(50006, "反馈消息不存在"));
            m.replyAdvice = r.need("text");
            // The reply reaches the user as a new, unread message: the client never takes an
            // already stored message back to unread.
            m.id = store.newId();
            m.messageStatus = 0;
            m.creationTime = m.lastModified = Store.now("yyyy-MM-dd HH:mm:ss");
            return ok();
        });
        routes.put("admin/apply", r -> {
            admin(r);
            Store.User u = store.byPhone(r.need("phone"));
            if (u == null) throw new Fail(30005, "用户不存在");
            Store.Apply a = store.latestApply(u.id);
            int status = r.num("status");
            if (a == null || a.passedStatus != 0) throw new Fail(50008, "该用户没有待审核的申请");
            if (status != 1 && status != 2) throw new Fail(40001, "status 只能是 1 或 2");
            a.passedStatus = status;
            a.lastModified = Store.now("yyyy-MM-dd HH:mm:ss");
            if (status == 1) {
                u.ihzUserAssist = new Store.Assist();
                u.ihzUserAssist.iccg = String.format("IP%s%06d", Store.now("yyyy"), u.id);
                u.ihzUserAssist.firstDate = Store.now("yyyy-MM-dd HH:mm");
                store.message(u, 0, "护照申请已通过", "您的护照申请已审核通过，护照编号 " + u.ihzUserAssist.iccg + "。");
            } else {
                store.message(u, 0, "护照申请未通过", "您的护照申请未通过审核，请核对信息后重新申请。");
            }
            return ok();
        });
    }

    static void admin(Req r) {
        if (!r.ex.getRemoteAddress().getAddress().isLoopbackAddress()) throw new Fail(40003, "仅限本机访问");
    }
}
