// Stand-in for the app's backend server: a JDK HTTP server on 127.0.0.1 at the port of http.proxyPort.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 后端替身：应用的 http://*.example 请求经 JVM 的 http.proxyHost/http.proxyPort 到这里，
 * 按路径和查询参数（不看主机名）分派：api.php 的接口、七牛上传、网页、上传的文件、崩溃报告。
 */
public class BackendServer {
    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static volatile State state = State.seed();

    /** 启动（可重复调用）；端口已被本 JVM 占用时什么也不做 */
    public static synchronized void start() {
        if (server != null) return;
        Integer port = Integer.getInteger("http.proxyPort");
        if (port == null) throw new IllegalStateException("http.proxyPort is not set");
        try {
            final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // 在守护线程里启动，服务线程也就是守护线程，不拦着 JVM 退出
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            // 已由本 JVM 里另一份（另一个类加载器的）替身占用
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 回到种子数据 */
    public static void reset() {
        synchronized (LOCK) {
            state = State.seed();
        }
    }

    /** 当前数据（测试读取用；请在 synchronized (BackendServer.lock()) 里改动） */
    public static State state() {
        return state;
    }

    public static Object lock() {
        return LOCK;
    }

    /** 收到的崩溃报告正文，按到达顺序 */
    public static List<String> crashes() {
        synchronized (LOCK) {
            return new ArrayList<String>(state.crashes);
        }
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    /** 一个请求的参数：查询串和 multipart 的文本字段；文件部分在 files */
    static class Req {
        final Map<String, List<String>> params = new HashMap<String, List<String>>();
        final List<Part> files = new ArrayList<Part>();

        String p(String k) {
            List<String> v = params.get(k);
            return v == null ? "" : v.get(0);
        }

        List<String> all(String k) {
            List<String> v = params.get(k);
            return v == null ? new ArrayList<String>() : v;
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        int i(String k) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        void add(String k, String v) {
            if (!params.containsKey(k)) params.put(k, new ArrayList<String>());
            params.get(k).add(v);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath().replaceAll("/{2,}", "/");
            byte[] body = readAll(ex.getRequestBody());
            Req r = new Req();
            if (uri.getRawQuery() != null)
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (!pair.isEmpty()) r.add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/form-data")) parts(r, body, type);
            synchronized (LOCK) {
                route(ex, path, r, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void route(HttpExchange ex, String path, Req r, byte[] body) throws Exception {
        String json = "application/json; charset=utf-8", html = "text/html; charset=utf-8";
        if (path.equals("/api.php")) {
            send(ex, 200, json, Api.handle(state, r).toString().getBytes("UTF-8"));
        } else if (path.equals("/cpi/crash")) {
            state.crashes.add(new String(body, "UTF-8"));
            send(ex, 200, json, Api.obj("en", 0).toString().getBytes("UTF-8"));
        } else if (path.equals("/") && "POST".equals(ex.getRequestMethod())) {
            Object[] reply = Qiniu.handle(state, r);
            send(ex, (Integer) reply[0], json, reply[1].toString().getBytes("UTF-8"));
        } else if (path.matches("/(post|creative)/details/id/\\d+(/.*)?")) {
            String page = details(state, path.startsWith("/post"), Integer.parseInt(path.split("/")[4]));
            send(ex, page == null ? 404 : 200, html, (page == null ? page("未找到", "<p>内容不存在或已删除</p>") : page).getBytes("UTF-8"));
        } else if (path.equals("/index/agreement") || path.equals("/index/about")) {
            send(ex, 200, html, info(state, path.endsWith("about")).getBytes("UTF-8"));
        } else if (state.files.containsKey(path)) {
            send(ex, 200, mime(path), state.files.get(path));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes("UTF-8"));
        }
    }

    /** 帖子或创意作品的详情页：内容、图片、计数和评论 */
    private static String details(State s, boolean post, int id) {
        State.Post p = post ? s.post(id) : null;
        State.Work w = post ? null : s.work(id);
        if (p == null && w == null) return null;
        State.User a = s.users.get(post ? p.mid : w.mid);
        StringBuilder b = new StringBuilder();
        if (w != null) b.append("<h2>").append(esc(w.title)).append("</h2><p class=\"type\">").append(esc(s.typeNote(w.type))).append("</p>");
        b.append("<p class=\"author\">").append(esc(a.nickname)).append(" · ").append(post ? p.time : w.date).append("</p>");
        b.append("<p class=\"content\">").append(esc(post ? p.content : w.detail)).append("</p>");
        for (String img : post ? p.imgs : w.paths) b.append("<img src=\"").append(esc(State.abs(img))).append("\" width=\"100%\">");
        if (w != null && !w.link.isEmpty()) b.append("<p><a class=\"media\" href=\"").append(esc(State.abs(w.link))).append("\">播放</a></p>");
        List<State.Comment> comments = State.comments(post ? s.postComments : s.workComments, id);
        int n = comments.size();
        b.append("<p class=\"count\">").append(post ? "赞 " + p.likes.size() : "赞 " + w.like + " · 踩 " + w.nolike).append(" · 评论 ").append(n).append("</p>");
        b.append(n == 0 ? "<p>暂无评论</p>" : "<ul class=\"comments\">");
        for (State.Comment c : comments)
            b.append("<li id=\"comment-").append(c.id).append("\"><b>").append(esc(s.users.get(c.mid).nickname))
                    .append("</b>：").append(esc(c.content)).append(" <span>").append(c.time).append("</span></li>");
        return page(post ? "帖子详情" : w.title, b.append(n == 0 ? "" : "</ul>").toString());
    }

    /** 用户协议和关于我们 */
    private static String info(State s, boolean about) {
        if (about) return page("关于知知", "<h2>关于知知</h2><p>" + esc(s.about) + "</p><p>现有 "
                + s.users.size() + " 位用户、" + s.works.size() + " 件创意作品、" + s.posts.size() + " 条动态，覆盖 " + s.schools.size() + " 所学校。</p>");
        StringBuilder b = new StringBuilder("<h2>知知用户协议</h2><ol>");
        for (String rule : s.agreement) b.append("<li>").append(esc(rule)).append("</li>");
        return page("用户协议", b.append("</ol>").toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String mime(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String[] types = {"png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
                "mp3", "audio/mpeg", "wav", "audio/wav", "wma", "audio/x-ms-wma", "mp4", "video/mp4", "3gp", "video/3gpp"};
        for (int i = 0; i < types.length; i += 2) if (types[i].equals(ext)) return types[i + 1];
        return "application/octet-stream";
    }

    /** 查询值：URLEncoder 的 + 和 Uri.encode 的 %20 都解成空格；解不了的原样保留 */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\""),
            FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** multipart/form-data：带 filename 或非文本 Content-Type 的部分是文件（不论字段名），其余是文本字段 */
    private static void parts(Req r, byte[] body, String type) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) return;
        byte[] delim = ("--" + b.group(1)).getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, "UTF-8");
            Part p = new Part();
            Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
            p.name = n.find() ? n.group(1) : "";
            p.filename = f.find() ? f.group(1) : null;
            p.data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String ctype = headers.toLowerCase(Locale.US).replaceAll("(?s).*content-type:\\s*([^\\r\\n;]*).*", "$1");
            boolean isFile = p.filename != null || (headers.toLowerCase(Locale.US).contains("content-type:") && !ctype.startsWith("text/"));
            if (isFile) r.files.add(p); else r.add(p.name, new String(p.data, "UTF-8"));
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
