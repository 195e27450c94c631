// Stand-in for the app's server (not the real one). Listens on 127.0.0.1 port 80 (http) and 443
// (https, key from stubs/standin.jks) and answers every server path the app's code calls, on every host,
// routed by path only, from one in-memory Store loaded from stubs/server/seed.json. Also serves the
// Play Store page with the version from the system property standin.storeVersion (default "1.0").
//
// Settings (system properties): standin.seed (default stubs/server/seed.json), standin.keystore
// (default stubs/standin.jks), standin.keystorePassword (default "standin"), standin.storeVersion.
//
// Tests: startIfFree(), reset(), lastOtp(number), pin(mobile), callLogs(), dump(). Those after
// startIfFree go through the running server's /standin control path on http://127.0.0.1, so they
// reach it from any class loader of the JVM (Robolectric sandboxes) or from another process.
package stub.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    private static final Object LOCK = new Object();
    private static HttpServer http;
    private static HttpsServer https;
    private static Store store;

    private StandInServer() {
    }

    /** Starts both listeners unless they run already or the ports are taken; true if this call started them. */
    public static synchronized boolean startIfFree() {
        if (http != null) return false;
        try {
            char[] pw = System.getProperty("standin.keystorePassword", "standin").toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(new File(System.getProperty("standin.keystore", "stubs/standin.jks")), pw), pw);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            Store seeded = Store.load(seed());
            InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            HttpServer h;
            HttpsServer hs;
            try {
                h = HttpServer.create(new InetSocketAddress(local, 80), 0);
            } catch (BindException taken) {
                return false;
            }
            try {
                hs = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            } catch (BindException taken) {
                h.stop(0);
                return false;
            }
            hs.setHttpsConfigurator(new HttpsConfigurator(tls));
            synchronized (LOCK) {
                store = seeded;
            }
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            });
            for (HttpServer s : new HttpServer[]{h, hs}) {
                s.createContext("/", StandInServer::handle);
                s.setExecutor(pool);
            }
            // The dispatcher threads take their daemon flag from the thread that starts them.
            Thread starter = new Thread(() -> {
                h.start();
                hs.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            http = h;
            https = hs;
            return true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    /** A fresh store from the seed. */
    public static void reset() {
        control("reset", "");
    }

    /** The OTP last given to that number, or null. */
    public static String lastOtp(String number) {
        return control("otp", number);
    }

    /** The PIN of that user or admin ("0" while none was created), or null if unknown. */
    public static String pin(String mobile) {
        return control("pin", mobile);
    }

    /** The call logs received so far, as a JSON array. */
    public static String callLogs() {
        return control("calls", "");
    }

    /** The whole store, in seed.json's shape (plus "otps"). */
    public static String dump() {
        return control("dump", "");
    }

    public static void main(String[] args) throws Exception {
        if (!startIfFree()) {
            System.err.println("stand-in server: port 80 or 443 is taken");
            System.exit(1);
        }
        System.out.println("stand-in server on 127.0.0.1:80 and :443, seed " + seed());
        Thread.currentThread().join();
    }

    private static java.nio.file.Path seed() {
        return Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"));
    }

    private static String control(String op, String arg) {
        try {
            URL url = new URL("http://127.0.0.1/standin?op=" + op + "&arg=" + URLEncoder.encode(arg, "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            try (InputStream in = c.getInputStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return c.getResponseCode() == 204 ? null : body;
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server not reachable on 127.0.0.1:80", e);
        }
    }

    private static String answerControl(Map<String, String> q) throws Exception {
        String arg = q.getOrDefault("arg", "");
        switch (q.getOrDefault("op", "")) {
            case "reset":
                store = Store.load(seed());
                return "ok";
            case "otp":
                return store.otps.get(arg);
            case "pin":
                JSONObject a = store.accounts.get(arg);
                return a == null ? null : a.optString("userpin", "0");
            case "calls":
                return store.callLogs.toString();
            case "dump":
                return store.toJson().toString();
            default:
                throw new IllegalArgumentException("unknown op");
        }
    }

    private static JSONObject route(String path, Map<String, String> q) throws Exception {
        Store s = store;
        switch (path) {
            case "/api/registeredusers.php": return Accounts.registered(s, q, "user");
            case "/api/registeredAdmins.php": return Accounts.registered(s, q, "admin");
            case "/api/user/GetDeviceOTP": return Accounts.otp(s, q);
            case "/api/createpin.php": return Accounts.createPin(s, q);
            case "/api/changepin.php": return Accounts.changePin(s, q);
            case "/api/readUser.php": return Accounts.readUsers(s, q);
            case "/api/createuser.php": return Accounts.createUsers(s, q);
            case "/api/getAlldistrict.php": return Places.districts(s);
            case "/api/getalldatabydistrict.php": return Places.districtTables(s, q);
            case "/api/getAllchowki.php": return Places.stationChildren(s, q);
            case "/api/getAllvillage.php": return Places.villages(s, q);
            case "/api/getSearchviilage.php": return Places.search(s, q);
            case "/api/createPolicestation.php": return Places.createStations(s, q);
            case "/api/createChowki.php": return Places.createChowkis(s, q);
            case "/api/createVillage.php": return Places.createVillages(s, q);
            case "/api/projected_villages.php": return Places.projected(s, q);
            case "/api/getAlls10Person.php": return Persons.ofVillage(s, q);
            case "/api/createS10Person.php": return Persons.create(s, q);
            case "/api/FavouriteS10Person.php": return Persons.favourite(s, q);
            case "/api/calllogs.php": return Persons.callLog(s, q);
            case "/api/syncWithAdmin.php": return Sync.sync(s, q);
            default: return null;
        }
    }

    /**
     * Google Play answers with each app's own published version, but this stub gives every id the
     * same version from standin.storeVersion and uses the id only in the page title.
     */
    private static String storePage(Map<String, String> q) {
        String version = System.getProperty("standin.storeVersion", "1.0");
        return "<!DOCTYPE html>\n<html><head><title>" + q.getOrDefault("id", "") + " - Google Play</title></head><body>\n"
                + "<div class=\"details\"><div class=\"label\">Current Version</div><span class=\"value\">" + version + "</span></div>\n"
                + "</body></html>\n";
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8", body;
        try {
            // Basic auth (ApiConfig) is accepted as sent and not checked.
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex);
            synchronized (LOCK) {
                if (path.equals("/store/apps/details")) {
                    type = "text/html; charset=utf-8";
                    body = storePage(q);
                } else if (path.equals("/standin")) {
                    type = "text/plain; charset=utf-8";
                    body = answerControl(q);
                    if (body == null) status = 204;
                } else {
                    JSONObject answer = route(path, q);
                    if (answer == null) {
                        status = 404;
                        answer = Store.fail("unknown path " + path);
                    }
                    body = ascii(answer.toString());
                }
            }
        } catch (JSONException e) {
            body = ascii(Store.fail("अमान्य JSON (" + e.getMessage() + ")").toString());
        } catch (Exception e) {
            status = 500;
            body = ascii(Store.fail(e.toString()).toString());
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (status != 204) out.write(bytes);
        }
    }

    /** Non-ASCII as \\uXXXX, so readers that decode the body as ISO-8859-1 (ApiClient) get the same text. */
    private static String ascii(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    // ---- request parameters: query string, form-urlencoded body, multipart/form-data body ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), q);
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (ct.toLowerCase().startsWith("multipart/form-data") && b.find()) multipart(raw, b.group(1), q);
        else if (raw.length > 0) form(new String(raw, StandardCharsets.ISO_8859_1), q);
        q.values().removeIf(v -> v.trim().isEmpty());
        return q;
    }

    private static void form(String s, Map<String, String> q) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] raw, String boundary, Map<String, String> q) {
        // ISO-8859-1 keeps every byte as one char, so each part is cut out and then decoded by its charset.
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            Matcher cs = Pattern.compile("charset=\"?([\\w-]+)").matcher(headers);
            Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            q.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), charset));
        }
    }
}
