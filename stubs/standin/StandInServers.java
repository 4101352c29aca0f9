package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.dornetor.sdk.pgbase.utils.ConvertUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, all on this machine; their host names reach it
 * through the hosts file the JVM is given, and https through the key pair the build makes
 * (javax.net.ssl.trustStore). Port 443: the publisher's SDK API and the push service. Port 80:
 * the game's crash log. Port 8090: the channel server. Each answer is worked out from the request
 * and what earlier requests left; a request that lacks what it needs gets a non-zero code.
 */
public class StandInServers {

    /** The TripleDes keys the clients sign with: the login paths use one, the others another. */
    private static final String AUTH_KEY = ConvertUtils.doReverse("TRIPLE_DES_KEY_PLACEHOLDER");
    private static final String GAME_KEY = ConvertUtils.doReverse("REPLACE_WITH_TRIPLE_DES_KEY");

    private static final AtomicInteger ids = new AtomicInteger(1000);
    /** "fb:" + Facebook id or "g:" + email -> internal id. */
    private static final Map<String, String> internalIds = new ConcurrentHashMap<String, String>();
    /** internal id -> player id. */
    private static final Map<String, String> players = new ConcurrentHashMap<String, String>();
    /** order number -> the pre-order's request. */
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    /** internal id -> push registration id. */
    private static final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
    private static final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
    /** The channel server's bindings: user id -> zone id. */
    public static final Map<String, String> zones = new ConcurrentHashMap<String, String>();
    /** What the crash log kept last: the file's name and bytes and the msg part. */
    public static volatile String crashFileName;
    public static volatile byte[] crashFile;
    public static volatile String crashMsg;

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        listen(tls.getServerSocketFactory().createServerSocket(443, 50, loopback));
        listen(new ServerSocket(80, 50, loopback));
        listen(new ServerSocket(8090, 50, loopback));
        started = true;
    }

    private static void listen(final ServerSocket server) {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stand-in server " + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** One request a connection; the raw request line is read, so a path may hold raw JSON. */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            // Only a Content-Length body is read; a chunked body, which HTTP/1.1 servers must
            // accept, is left unread and taken as empty.
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int n = 0; n < body.length; ) {
                int read = in.read(body, n, body.length - n);
                if (read < 0) {
                    throw new IOException("body cut short");
                }
                n += read;
            }
            String path = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
            String answer;
            int status = 200;
            try {
                answer = answer(path, headers.get("content-type"), body);
                if (answer == null) {
                    status = 404;
                    answer = result(404, "No such path: " + path).toString();
                }
            } catch (Exception e) {
                status = 500;
                answer = String.valueOf(e);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            System.err.println("stand-in server: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    static String answer(String path, String contentType, byte[] body) throws Exception {
        if (path.startsWith("/cxf/wsInterface/user/bindZone/")) {
            return bindZone(new JSONObject(URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8")));
        }
        if (path.equals("/root/flash/writeWithFile.action")) {
            return crashLog(contentType, body);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                form.put(URLDecoder.decode(pair, "UTF-8"), "");
            } else {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        switch (path) {
            case "/fbauth/thmgc.do":
                return auth(signed(form, AUTH_KEY), "fb:", "fbUserId");
            case "/gauth/thmgc.do":
                return auth(signed(form, AUTH_KEY), "g:", "email");
            case "/qplayer/thmgc.do":
                return player(signed(form, GAME_KEY));
            case "/gpcoe/thmgc.do":
                return preOrder(signed(form, GAME_KEY));
            case "/gppde/thmgc.do":
                return postOrder(signed(form, GAME_KEY));
            case "/m/gcmuser/v1/updateUser":
                return updateUser(form);
            case "/api/v1/messages/send":
                return send(form);
            case "/api/v1/messages/query":
                return query(form);
            case "/api/v1/messages/update_recipient":
                return updateRecipient(form);
            default:
                return null;
        }
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static String missing(String what) throws JSONException {
        return result(400, "Missing or unknown " + what).toString();
    }

    /** The request's fields, from its sig: TripleDes of their JSON with the client's key. */
    private static JSONObject signed(Map<String, String> form, String key) throws Exception {
        String sig = form.get("sig");
        if (sig == null || sig.isEmpty()) {
            return new JSONObject();
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(sig)), StandardCharsets.UTF_8));
    }

    private static String auth(JSONObject request, String kind, String idField) throws JSONException {
        String id = request.optString(idField);
        if (id.isEmpty() || request.optString("accessToken").isEmpty()) {
            return missing(idField + " or accessToken");
        }
        boolean newUser = !internalIds.containsKey(kind + id);
        String internalId = internalIds.computeIfAbsent(kind + id, k -> String.valueOf(ids.incrementAndGet()));
        return result(0, "OK").put("internalId", internalId).put("newRegister", newUser).toString();
    }

    private static String player(JSONObject request) throws JSONException {
        String internalId = request.optString("internalId");
        if (!internalIds.containsValue(internalId)) {
            return missing("internalId");
        }
        String playerId = players.computeIfAbsent(internalId, k -> String.valueOf(ids.incrementAndGet()));
        return result(0, "OK").put("playerId", playerId).put("loginToken", UUID.randomUUID().toString()).toString();
    }

    private static String preOrder(JSONObject request) throws JSONException {
        if (!internalIds.containsValue(request.optString("internalId")) || request.optString("itemcode").isEmpty()) {
            return missing("internalId or itemcode");
        }
        String orderNo = "TH" + ids.incrementAndGet();
        orders.put(orderNo, request);
        return result(0, "OK").put("orderNo", orderNo).toString();
    }

    private static String postOrder(JSONObject request) throws JSONException {
        JSONObject order = orders.get(request.optString("orderNo"));
        if (order == null || request.optString("purchaseToken").isEmpty()
                || !order.optString("itemcode").equals(request.optString("productId"))) {
            return missing("orderNo, purchaseToken or productId");
        }
        if (order.has("purchaseToken")) {
            return result(409, "Order " + request.optString("orderNo") + " is paid already").toString();
        }
        order.put("purchaseToken", request.optString("purchaseToken"));
        return result(0, "Order " + request.optString("orderNo") + " paid").toString();
    }

    private static String updateUser(Map<String, String> form) throws JSONException {
        String internalId = form.get("internalId");
        if (internalId == null) {
            return missing("internalId");
        }
        registrations.put(internalId, form.get("registerId"));
        return result(0, "Updated " + internalId).toString();
    }

    /** How a run sends a message: recipient, text, and url or deeplink. */
    private static String send(Map<String, String> form) throws JSONException {
        if (form.get("recipient") == null || form.get("text") == null) {
            return missing("recipient or text");
        }
        JSONObject message = new JSONObject().put("id", String.valueOf(ids.incrementAndGet()))
                .put("recipient", form.get("recipient")).put("text", form.get("text"))
                .put("url", form.getOrDefault("url", "")).put("deeplink", form.getOrDefault("deeplink", ""))
                .put("time", new java.util.Date().toString()).put("received", false);
        messages.add(message);
        return result(0, "Sent").put("id", message.getString("id")).toString();
    }

    private static String query(Map<String, String> form) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject message : messages) {
            if (message.getString("recipient").equals(form.get("recipient"))) {
                list.put(message);
            }
        }
        return result(0, "OK").put("messages", list).toString();
    }

    private static String updateRecipient(Map<String, String> form) throws JSONException {
        for (JSONObject message : messages) {
            if (message.getString("id").equals(form.get("message_id"))
                    && message.getString("recipient").equals(form.get("recipient"))) {
                message.put("received", true);
                return result(0, "Message " + form.get("message_id") + " received").toString();
            }
        }
        return missing("message_id for this recipient");
    }

    /** Whether the message has been marked received; null for no such message. */
    public static Boolean isReceived(String messageId) {
        for (JSONObject message : messages) {
            if (message.optString("id").equals(messageId)) {
                return message.optBoolean("received");
            }
        }
        return null;
    }

    private static String bindZone(JSONObject request) throws JSONException {
        if (request.isNull("userId") || request.isNull("zoneId")) {
            return missing("userId or zoneId");
        }
        zones.put(request.get("userId").toString(), request.get("zoneId").toString());
        return result(0, "Bound").put("userId", request.get("userId")).put("zoneId", request.get("zoneId")).toString();
    }

    /**
     * Keeps the file part's name and bytes and the msg part of LogTask's multipart post; like a
     * strict server, it refuses a part without headers.
     */
    private static String crashLog(String contentType, byte[] body) throws JSONException {
        Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(contentType));
        if (!boundary.find()) {
            return missing("boundary");
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.UTF_8);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        String fileName = null;
        byte[] file = null;
        String msg = null;
        for (int at = indexOf(body, delimiter, 0), next; at >= 0; at = next) {
            int start = at + delimiter.length;
            next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0) {
                continue;
            }
            if (headersEnd < 0 || headersEnd > next) {
                return missing("part headers");
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                fileName = name.group(1);
                file = content;
            } else if (headers.contains("name=\"msg\"")) {
                msg = new String(content, StandardCharsets.UTF_8);
            }
        }
        if (file == null) {
            return missing("file");
        }
        crashMsg = msg;
        crashFile = file;
        crashFileName = fileName;
        return result(0, "Kept").put("file", fileName).put("bytes", file.length).toString();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
