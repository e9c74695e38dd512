// Stand-in for the SDK service (api.sdk-service.example) and the game's host (game.example), which
// this app cannot reach: see README. One HTTPS server on port 443 of the address that the JVM's hosts
// file (written by the build) gives both names; the build's trust store holds its certificate.
// The SDK service checks each form's sign with the app's secret; it serves the agreement, keeps
// accounts in memory, records and prints the SMS codes it "sends", registers, logs in by password,
// code or token, and records role reports. The game host serves the files under stubs/server/game.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class SdkServiceStub {
    /** The secret the app is registered with (its manifest's ZK_SERVER_SECRET). */
    static final String SECRET = "zk5demo7secret3key";

    /** Every form the SDK service took, with its path, as it arrived. */
    public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** The last SMS code sent to each phone. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The last SMS code sent, to any phone. */
    public static volatile String lastSmsCode;
    /** The role reports taken. */
    public static final List<Map<String, String>> roleReports = new CopyOnWriteArrayList<>();
    /** How the agreement is answered: "show", "hide" (show false) or "drop" (the connection is cut). */
    public static volatile String agreement = "show";

    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;

    private SdkServiceStub() {
    }

    /** Starts the server once per JVM; later calls only forget the requests and reports. */
    public static synchronized void start() throws Exception {
        requests.clear();
        roleReports.clear();
        agreement = "show";
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.serverKeystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.sdk-service.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", SdkServiceStub::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.startsWith("game.example")) {
                serveGameFile(exchange);
                return;
            }
            String path = exchange.getRequestURI().getPath().replaceFirst("^/api/v1/", "");
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> recorded = new TreeMap<>(form);
            recorded.put("path", path);
            requests.add(recorded);
            if (path.equals("agreement/get") && agreement.equals("drop")) {
                exchange.close();
                return;
            }
            JSONObject answer = form.containsKey("sign") && form.remove("sign").equals(sign(form))
                    ? answer(path, form) : fail("签名错误");
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            send(exchange, 500, ("{\"ret\":0,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static JSONObject answer(String path, Map<String, String> form) throws Exception {
        String phone = form.get("phone");
        switch (path) {
            case "agreement/get":
                return ok(new JSONObject().put("show", agreement.equals("show"))
                        .put("main_title", "用户协议与隐私政策")
                        .put("main_content", "欢迎来到游戏。请阅读并同意《用户协议》和《隐私政策》后开始游戏。")
                        .put("agree_button", "同意")
                        .put("disagree_button", "不同意")
                        .put("confirm_content", "不同意协议将无法进入游戏，是否再次查看协议？")
                        .put("review_button", "查看协议")
                        .put("exit_button", "退出游戏"));
            case "sms/send":
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return fail("手机号码不正确");
                }
                lastSmsCode = String.format("%04d", random.nextInt(10000));
                smsCodes.put(phone, lastSmsCode);
                System.out.println("SMS to " + phone + ": " + lastSmsCode);
                return ok(new JSONObject());
            case "user/register":
                return register(form.get("account"), form.get("password"));
            case "user/register_phone":
                if (!codeMatches(phone, form.get("code"))) {
                    return fail("验证码错误");
                }
                return register(phone, form.get("password"));
            case "user/login":
                return login(form);
            case "role/report":
                roleReports.add(form);
                return ok(new JSONObject());
            default:
                return fail("未知接口 " + path);
        }
    }

    private static JSONObject register(String account, String password) throws Exception {
        if (account == null || account.isEmpty() || password == null || password.length() < 6) {
            return fail("账号或密码格式不正确");
        }
        if (passwords.putIfAbsent(account, password) != null) {
            return fail("账号已存在");
        }
        return ok(new JSONObject().put("account", account));
    }

    private static JSONObject login(Map<String, String> form) throws Exception {
        String account = form.get("account");
        String phone = form.get("phone");
        if (account != null) {
            if (!form.get("password").equals(passwords.get(account))) {
                return fail("账号或密码错误");
            }
        } else if (form.containsKey("code")) {
            if (!codeMatches(phone, form.get("code"))) {
                return fail("验证码错误");
            }
            account = phone;
        } else if (phone != null && form.get("token").equals(tokens.get(phone))) {
            account = phone;
        } else {
            return fail("登录已失效，请重新登录");
        }
        String token = UUID.randomUUID().toString();
        if (phone != null) {
            tokens.put(phone, token);
        }
        return ok(new JSONObject().put("uid", String.valueOf(Math.abs(account.hashCode())))
                .put("token", token).put("account", account));
    }

    private static boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    private static void serveGameFile(HttpExchange exchange) throws IOException {
        Path root = Paths.get(System.getProperty("stub.gameHost")).toAbsolutePath().normalize();
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        String name = file.getFileName().toString();
        send(exchange, 200, Files.readAllBytes(file), name.endsWith(".json") ? "application/json"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
    }

    /** md5 of the form's pairs sorted by key as "k=v" joined by "&", then the secret. */
    static String sign(Map<String, String> form) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(form).entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest((text + SECRET).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("ret", 1).put("msg", "success").put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", msg);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
