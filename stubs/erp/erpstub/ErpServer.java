// Stand-in for the shop's ERP server script (weberp_api.php), for local runs and tests.
// Serves the app's API tags from the in-memory Store, plus generated images and a sample PDF.
package erpstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public class ErpServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Set<String> failingTags = ConcurrentHashMap.newKeySet();

    private ErpServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
    }

    /** Binds 127.0.0.1:port (0 = any free port), loads the seed and starts serving. */
    public static ErpServer start(int port) {
        try {
            Store store = new Store(System.getProperty("erp.seed", "stubs/erp/seed.json"));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "erp-stand-in");
                t.setDaemon(true);
                return t;
            });
            ErpServer server = new ErpServer(http, executor, store);
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("ERP stand-in could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the seed and clears the outbox, PINs and failing tags. */
    public synchronized void reset() {
        failingTags.clear();
        store.reset();
    }

    /** Answers that tag with a failure message until reset(), as a server that cannot serve it. */
    public void failTag(String tag) {
        failingTags.add(tag);
    }

    /** The PIN last "sent" by SMS to that number, or null. */
    public String lastPin(String phone) {
        return store.lastPin(phone);
    }

    /** Every message "sent" so far, as "SMS to <number>: <pin>". */
    public List<String> outbox() {
        return store.outbox();
    }

    public static void main(String[] args) throws InterruptedException {
        ErpServer server = start(Integer.parseInt(System.getProperty("erp.port", "8080")));
        System.out.println("ERP stand-in listening on http://127.0.0.1:" + server.port() + "/");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params, false);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params, true);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            if (path.equals("/app/msbooks/weberp_api.php")) {
                send(ex, 200, "application/json; charset=utf-8", api(params, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app/com/image_resize.php") || (path.startsWith("/app/images/") && path.endsWith(".png"))) {
                String key = path.equals("/app/com/image_resize.php") ? params.getOrDefault("url", "") : path;
                send(ex, 200, "image/png", png(key.hashCode()));
            } else if (path.startsWith("/app/files/") && path.endsWith(".pdf")) {
                send(ex, 200, "application/pdf", pdf("Sample preview: " + path.substring(11)));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Runs one tag; success is {"status":1,"data":...}, failure {"message":...} (no status key). */
    private String api(Map<String, String> p, String base) {
        JSONObject out = new JSONObject();
        try {
            if (!"msbooks".equals(p.get("mask")) || !"1".equals(p.get("intCompanyID"))) {
                throw new Store.Fail("Unknown mask or company");
            }
            if (failingTags.contains(p.get("tag"))) throw new Store.Fail("Service unavailable");
            Object data = store.call(p.getOrDefault("tag", ""), p, base);
            out.put("status", 1);
            out.put("data", data);
        } catch (Store.Fail f) {
            out = new JSONObject();
            try { out.put("message", f.getMessage()); } catch (Exception ignored) { }
        } catch (Exception e) {
            out = new JSONObject();
            try { out.put("message", "Server error: " + e); } catch (Exception ignored) { }
        }
        return out.toString();
    }

    /** Form decoding; query values come first (the first of a repeated key wins), body values override. */
    private static void parseForm(String s, Map<String, String> into, boolean override) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (override || !into.containsKey(k)) into.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- generated files ----

    /** A 96x96 PNG of one colour picked from the seed value. */
    static byte[] png(int seed) throws IOException {
        int w = 96, h = 96;
        byte[] rgb = {(byte) (80 + (seed & 0x7f)), (byte) (80 + ((seed >> 8) & 0x7f)), (byte) (80 + ((seed >> 16) & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0); // no filter
                for (int x = 0; x < w; x++) z.write(rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF showing one line of text. */
    static byte[] pdf(String text) {
        String safe = text.replaceAll("[()\\\\]", "");
        String content = "BT /F1 18 Tf 72 720 Td (" + safe + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
