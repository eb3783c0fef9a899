/*
 * STAND-IN: a small replacement for the app's own backend server, which this machine cannot reach.
 * Plain JDK (com.sun.net.httpserver), listening on loopback; written from the app's calls alone.
 * Point the app at it with the "host suffix" setting = getHostSuffix() ("127.0.0.1:<port>"): each host
 * string resource puts its own path prefix after the suffix (/activation, /conveyor, /storage,
 * /analytics, /store).
 *
 * It does the work for real: issues secret ids that carry the number and expiry ("p=..&e=..&s=.."),
 * pairs the two parties of a call by their numbers, relays each side's items to the other in order with
 * the content type and body as sent, stores uploads and serves them back, answers capability queries
 * from the numbers registered with it, keeps analytics posts and app reports. What the real server would
 * send to a phone by SMS is kept (takeSms) for the host to deliver as an incoming SMS; an SMS that a
 * phone sends to the server's number is handed in with receiveSms.
 *
 * It also does the push service's part: a callout with calloutmode=outsidecall that waits for a
 * registered number that has not joined records one push for that number ("outsidecall" with the
 * caller's number), and the caller deleting that call before the other side joined records
 * "withdrawn". takePushes hands them to the host, which delivers each as the push service's
 * message broadcast (com.google.android.c2dm.intent.RECEIVE, extras "type" and "number").
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    /** The number that phones send their "validate <nonce>" SMS to. */
    public static final String SMS_NUMBER = "+15550100000";
    private static final long SECRET_LIFETIME_SECONDS = 365L * 24 * 3600;

    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();
    private final long holdMillis;
    private HttpServer server;

    /** Registrations waiting for their SMS round trip, by the nonce given in register/'s reply. */
    private final Map<String, String[]> pendingBySmsNonce = new HashMap<String, String[]>();
    /** Registrations waiting for validate/, by server nonce: {clientNonce, number}. */
    private final Map<String, String[]> pendingByServerNonce = new HashMap<String, String[]>();
    /** Registered numbers and their secret ids. */
    private final Map<String, String> secretByNumber = new LinkedHashMap<String, String>();
    private final Map<String, String> emailByNumber = new HashMap<String, String>();
    private final List<String[]> smsOutbox = new ArrayList<String[]>();
    private final List<String[]> pushOutbox = new ArrayList<String[]>();
    private final Map<String, Side> sidesById = new HashMap<String, Side>();
    private final Map<String, Call> callsByPair = new HashMap<String, Call>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> fileTypes = new HashMap<String, String>();
    private final List<JSONObject> analyticsPosts = new ArrayList<JSONObject>();
    private final List<String> appReports = new ArrayList<String>();
    private final JSONArray apps = new JSONArray();

    /** One party of a call: its call_id, its capabilities and the items that wait for it. */
    private static final class Side {
        String callId;
        String capabilities;
        Side peer;
        Call call;
        final List<String[]> inbox = new ArrayList<String[]>();
        final Set<Integer> received = new HashSet<Integer>();
    }

    private static final class Call {
        Side originator;
        Side recipient;
        boolean ended;
        /** The out-of-call request pushed to the recipient: {to, "outsidecall", from}, or null. */
        String[] pushed;
    }

    public BackendServer() {
        this(10000);
    }

    /** @param holdMillis how long a long-poll is held before "pending" or 204 */
    public BackendServer(long holdMillis) {
        this.holdMillis = holdMillis;
    }

    public BackendServer start() throws IOException {
        return start(0);
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value of the app's "host suffix" setting that points every host at this server. */
    public String getHostSuffix() {
        return server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    // ---- what the host delivers and reads ----

    /** Takes the SMS the server sent to phones: each {to, body}. */
    public List<String[]> takeSms() {
        synchronized (lock) {
            List<String[]> out = new ArrayList<String[]>(smsOutbox);
            smsOutbox.clear();
            return out;
        }
    }

    /** Takes the pushes the server sent to phones: each {to, type, number}. */
    public List<String[]> takePushes() {
        synchronized (lock) {
            List<String[]> out = new ArrayList<String[]>(pushOutbox);
            pushOutbox.clear();
            return out;
        }
    }

    /** An SMS that a phone sent to SMS_NUMBER: "validate <nonce>" asks for the activation SMS. */
    public void receiveSms(String from, String body) {
        String[] words = body.trim().split("\\s+");
        synchronized (lock) {
            if (words.length == 2 && "validate".equalsIgnoreCase(words[0])) {
                String[] pending = pendingBySmsNonce.remove(words[1]);
                if (pending != null) {
                    pending[1] = from;
                    sendActivationSms(pending);
                }
            }
        }
    }

    /** Registers a number as activation does and returns its secret id. */
    public String register(String number) {
        synchronized (lock) {
            return issueSecret(number);
        }
    }

    public String getEmail(String number) {
        synchronized (lock) {
            return emailByNumber.get(number);
        }
    }

    public List<JSONObject> getAnalyticsPosts() {
        synchronized (lock) {
            return new ArrayList<JSONObject>(analyticsPosts);
        }
    }

    /** Reports sent to api/appfeedback/: "appId number reason text" form bodies. */
    public List<String> getAppReports() {
        synchronized (lock) {
            return new ArrayList<String>(appReports);
        }
    }

    /** Adds an entry to the app catalogue served by api/apps/. */
    public void addApp(JSONObject app) {
        synchronized (lock) {
            apps.put(app);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] seg = path.replaceAll("^/+|/+$", "").split("/");
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readBody(ex);
            String host = seg[0];
            String op = seg.length > 1 ? seg[1] : "";
            if ("activation".equals(host)) {
                activation(ex, op, seg, body);
            } else if ("conveyor".equals(host)) {
                conveyor(ex, op, seg, query, body);
            } else if ("storage".equals(host)) {
                storage(ex, op, seg, body);
            } else if ("analytics".equals(host) && "analytics".equals(op)) {
                synchronized (lock) {
                    analyticsPosts.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                }
                json(ex, 200, new JSONObject().put("status", "ok"));
            } else if ("store".equals(host) && "api".equals(op)) {
                store(ex, seg, body);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            send(ex, 503, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void activation(HttpExchange ex, String op, String[] seg, byte[] body) throws IOException, JSONException {
        synchronized (lock) {
            if ("register".equals(op) && seg.length >= 3) {
                String[] pending = {seg[2], seg.length >= 4 ? decode(seg[3]) : null, nonce()};
                String smsNonce = nonce();
                pendingByServerNonce.put(pending[2], pending);
                if (pending[1] != null) {
                    sendActivationSms(pending);
                } else {
                    pendingBySmsNonce.put(smsNonce, pending);
                }
                json(ex, 200, new JSONObject().put("status", "ok").put("nonce", smsNonce).put("sms_number", SMS_NUMBER));
            } else if ("validate".equals(op) && seg.length >= 3) {
                String[] pending = pendingByServerNonce.get(seg[2]);
                if (pending == null || pending[1] == null) {
                    json(ex, 200, new JSONObject().put("account_status", "invalid"));
                } else {
                    pendingByServerNonce.remove(seg[2]);
                    json(ex, 200, new JSONObject().put("account_status", "ok").put("secret_id", issueSecret(pending[1])));
                }
            } else if ("get_emu".equals(op)) {
                String number = "+1555020" + String.format("%04d", secretByNumber.size() % 10000);
                json(ex, 200, new JSONObject().put("account_status", "ok").put("secret_id", issueSecret(number)));
            } else if ("userbyphone".equals(op) && seg.length >= 3) {
                String number = findRegistered(decode(seg[2]));
                String secret = ex.getRequestHeaders().getFirst("X-Calistoga-Secret-Id");
                if (number == null || !secretByNumber.get(number).equals(secret)) {
                    send(ex, 403, "text/plain", new byte[0]);
                    return;
                }
                emailByNumber.put(number, parseForm(new String(body, StandardCharsets.UTF_8)).get("email"));
                json(ex, 200, new JSONObject().put("status", "ok"));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        }
    }

    private void conveyor(HttpExchange ex, String op, String[] seg, Map<String, String> query, byte[] body)
            throws IOException, JSONException, InterruptedException {
        if ("long".equals(op) && seg.length >= 5 && ("callout".equals(seg[2]) || "callin".equals(seg[2]))) {
            correlate(ex, "callout".equals(seg[2]), decode(seg[3]), decode(seg[4]), query.get("capabilities"),
                    "outsidecall".equals(query.get("calloutmode")));
        } else if ("long".equals(op) && seg.length >= 5 && "data".equals(seg[2])) {
            receive(ex, seg[3], Integer.parseInt(seg[4]));
        } else if ("data".equals(op) && seg.length >= 4) {
            synchronized (lock) {
                Side side = sidesById.get(seg[2]);
                if (side == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else if (side.call.ended) {
                    send(ex, 410, "text/plain", new byte[0]);
                } else {
                    if (side.received.add(Integer.parseInt(seg[3]))) {
                        String type = ex.getRequestHeaders().getFirst("Content-Type");
                        side.peer.inbox.add(new String[] {type, new String(body, StandardCharsets.ISO_8859_1)});
                        lock.notifyAll();
                    }
                    send(ex, 200, "text/plain", new byte[0]);
                }
            }
        } else if ("delcall".equals(op) && seg.length >= 3) {
            synchronized (lock) {
                Side side = sidesById.get(seg[2]);
                if (side != null) {
                    side.call.ended = true;
                    lock.notifyAll();
                }
            }
            send(ex, 200, "text/plain", new byte[0]);
        } else if ("delcallout".equals(op) && seg.length >= 4) {
            synchronized (lock) {
                Call call = callsByPair.remove(findRegistered(decode(seg[2])) + " " + findRegistered(decode(seg[3])));
                if (call != null) {
                    call.ended = true;
                    if (call.pushed != null && call.recipient == null) {
                        pushOutbox.add(new String[] {call.pushed[0], "withdrawn", call.pushed[2]});
                    }
                    lock.notifyAll();
                }
            }
            send(ex, 200, "text/plain", new byte[0]);
        } else if ("static".equals(op) && seg.length >= 3 && "cafecheck.txt".equals(seg[2])) {
            send(ex, 200, "text/plain", "Calistoga OK\n".getBytes(StandardCharsets.UTF_8));
        } else if ("querycaps".equals(op)) {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            JSONArray numbers = request.getJSONArray("phone_numbers");
            JSONArray users = new JSONArray();
            synchronized (lock) {
                for (int i = 0; i < numbers.length(); i++) {
                    if (findRegistered(numbers.getString(i)) != null) {
                        users.put(numbers.getString(i));
                    }
                }
            }
            json(ex, 200, new JSONObject().put("calistoga", users));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** Pairs originator and recipient of one call by their numbers; each side gets its own call_id. */
    private void correlate(HttpExchange ex, boolean originator, String from, String to, String capabilities,
            boolean outsideCall) throws IOException, JSONException, InterruptedException {
        String secret = ex.getRequestHeaders().getFirst("X-Calistoga-Secret-Id");
        String local = originator ? from : to;
        String remote = originator ? to : from;
        Side side;
        synchronized (lock) {
            String localNumber = findRegistered(local);
            if (localNumber == null || !secretByNumber.get(localNumber).equals(secret)) {
                send(ex, 403, "text/plain", new byte[0]);
                return;
            }
            String remoteNumber = findRegistered(remote);
            if (remoteNumber == null) {
                send(ex, 498, "text/plain", new byte[0]);
                return;
            }
            String pair = originator ? localNumber + " " + remoteNumber : remoteNumber + " " + localNumber;
            Call call = callsByPair.get(pair);
            if (call == null || call.ended) {
                call = new Call();
                callsByPair.put(pair, call);
            }
            side = originator ? call.originator : call.recipient;
            if (side == null) {
                side = new Side();
                side.callId = nonce() + nonce();
                side.call = call;
                sidesById.put(side.callId, side);
                if (originator) {
                    call.originator = side;
                } else {
                    call.recipient = side;
                }
            }
            side.capabilities = capabilities;
            if (originator && outsideCall && call.recipient == null && call.pushed == null) {
                call.pushed = new String[] {remoteNumber, "outsidecall", localNumber};
                pushOutbox.add(call.pushed);
            }
            long until = System.currentTimeMillis() + holdMillis;
            Side peer = originator ? call.recipient : call.originator;
            while (peer == null && !call.ended && System.currentTimeMillis() < until) {
                lock.wait(Math.max(1, until - System.currentTimeMillis()));
                peer = originator ? call.recipient : call.originator;
            }
            lock.notifyAll();
            if (call.ended) {
                send(ex, 410, "text/plain", new byte[0]);
            } else if (peer == null) {
                json(ex, 200, new JSONObject().put("status", "pending").put("pre_answer_rsp", new JSONArray()));
            } else {
                side.peer = peer;
                peer.peer = side;
                json(ex, 200, new JSONObject().put("status", "OK").put("call_id", side.callId)
                        .put("capabilities", peer.capabilities == null ? "{}" : peer.capabilities));
            }
        }
    }

    /** Long-poll for item seq (from 1) of the items that the peer sent to this side. */
    private void receive(HttpExchange ex, String callId, int seq) throws IOException, InterruptedException {
        synchronized (lock) {
            Side side = sidesById.get(callId);
            if (side == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            long until = System.currentTimeMillis() + holdMillis;
            while (side.inbox.size() < seq && !side.call.ended && System.currentTimeMillis() < until) {
                lock.wait(Math.max(1, until - System.currentTimeMillis()));
            }
            if (side.inbox.size() >= seq && seq >= 1) {
                String[] item = side.inbox.get(seq - 1);
                send(ex, 200, item[0], item[1].getBytes(StandardCharsets.ISO_8859_1));
            } else if (side.call.ended) {
                send(ex, 410, "text/plain", new byte[0]);
            } else {
                send(ex, 204, null, null);
            }
        }
    }

    private void storage(HttpExchange ex, String op, String[] seg, byte[] body) throws IOException, JSONException {
        synchronized (lock) {
            if ("persistent".equals(op) && "POST".equals(ex.getRequestMethod())) {
                String secret = ex.getRequestHeaders().getFirst("X-Calistoga-Secret-Id");
                if (secret == null || !secretByNumber.containsValue(secret)) {
                    send(ex, 403, "text/plain", new byte[0]);
                    return;
                }
                String id = nonce() + nonce();
                files.put(id, body);
                fileTypes.put(id, ex.getRequestHeaders().getFirst("Content-Type"));
                String url = "http://" + getHostSuffix() + "/storage/files/" + id;
                json(ex, 200, new JSONObject().put("status", "OK").put("url", url));
            } else if ("files".equals(op) && seg.length >= 3 && files.containsKey(seg[2])) {
                send(ex, 200, fileTypes.get(seg[2]), files.get(seg[2]));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        }
    }

    private void store(HttpExchange ex, String[] seg, byte[] body) throws IOException, JSONException {
        synchronized (lock) {
            if (seg.length >= 3 && "apps".equals(seg[2])) {
                json(ex, 200, new JSONObject().put("apps", apps));
            } else if (seg.length >= 5 && "appfeedback".equals(seg[2])) {
                if (findRegistered(decode(seg[4])) == null) {
                    send(ex, 403, "text/plain", new byte[0]);
                    return;
                }
                appReports.add(decode(seg[3]) + " " + decode(seg[4]) + " " + new String(body, StandardCharsets.UTF_8));
                json(ex, 200, new JSONObject().put("status", "ok"));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        }
    }

    // ---- helpers ----

    private void sendActivationSms(String[] pending) {
        smsOutbox.add(new String[] {pending[1],
                "Your activation link: http://" + getHostSuffix() + "/go/" + pending[0] + "/" + pending[2]});
    }

    private String issueSecret(String number) {
        long expiry = System.currentTimeMillis() / 1000 + SECRET_LIFETIME_SECONDS;
        String secret = "p=" + encode(number) + "&e=" + expiry + "&s=" + nonce() + nonce();
        String old = findRegistered(number);
        secretByNumber.remove(old);
        secretByNumber.put(number, secret);
        return secret;
    }

    /** The registered number that names the same phone as the given one (same digits, or same national tail). */
    private String findRegistered(String number) {
        String d = digits(number);
        if (d.length() == 0) {
            return null;
        }
        for (String registered : secretByNumber.keySet()) {
            String r = digits(registered);
            if (r.equals(d) || (Math.min(r.length(), d.length()) >= 7 && (r.endsWith(d) || d.endsWith(r)))) {
                return registered;
            }
        }
        return null;
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    private String nonce() {
        return String.format("%08x", random.nextInt());
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<String, String>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null || body.length == 0) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the server alone: prints the host suffix to give the app's "host suffix" setting. */
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening; host suffix: " + server.getHostSuffix());
        Thread.currentThread().join();
    }
}
