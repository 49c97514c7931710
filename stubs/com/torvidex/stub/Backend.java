// Stand-in for the app's backend (the real service can't be had here): one small in-memory HTTP server on this
// machine. It reads the "data" form field (or multipart part), Base64 then RSA with the private key that matches
// RSAUtils.PUBLICKEY, hands the JSON to the route of the path and answers {"code":1|0,"msg":..,"obj"|"json":..}
// as HttpRequester reads it. It sends no SMS: each code it issues is logged and kept in issuedCodes().
package com.torvidex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class Backend {

    /** The path prefix of UrlContant.head. */
    public static final String PREFIX = "/repayapp";

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALTL8O4795Gv48sCFGhBUSUsbJ421a4HedKvvo/jJg2uQI1zIXpKeGh+5iI/Cg6ZErayeLm36dkP+fSk3YDxRwoDoRP1GWf+cOOzcEabsePR2Lm829gefMJiaQoT+fYhtY5BfEXb5iSJMC25S76538UOKdS6s1IDinx0AmhQkUHtAgMBAAECgYAB5pb82jKLHI9HhhkS04T34BSwQSFT+A4m0eQt/RRcVnWlRw2WDIxhhNwEhicj6iYRN6UfRri1qH5XPRh7D45QnxzF/xrOAgusv+PQc2VrAytdUUW+z6zkfq/HrD4zbYIO/3bfcAy8ub6R94YuF0ByT9yrgtu16qx6mvwXQ3eznQJBANxWkr0ul/OcsViIL24wZ49s5geYyQWPYqA8TVQPAHTr+FLbVNSHj7XhHGR39Iq4uOgiQ3zuwSTMGpDJ6gjHUV8CQQDSDwQM5BU07qcvObSjVjvDNcVaNUfJ5YIZBBq+eoBfUt9OKnPYHgO9ph5M+FhUG7EA4YfBljSVB3l+pIXgI3QzAkBkL30jRhdTbrD4x1uBp8K+5U4msCLfQ1Yd861ZhkS35T+RNSd6R3VhxsypJh3sIZf5/PJg0RLDT4bYxOaEPVTTAkEAt5FXwMwxnChTAfoz2emqIFYFOWgGbHGc16+2j28OcD9D1lNTGTJhooJhSHJe/mGUtWhh8tMI8JOvoPS16cIR8QJAA6NsX4+VOJeSUGgtFFQXUF10qzknOYPbGD25UAI56npkPulzPAg1/USeD7sG4RYYNp9xpIZsckHAZMEQ6nVJXw==";

    /** One endpoint: answers a decoded request, or throws Refused for a code 0 answer. */
    public interface Route {
        JsonObject handle(Call call) throws Refused;
    }

    /** A request's decoded data and its uploaded file, if any. */
    public static class Call {
        public final JsonObject data;
        public final byte[] file;
        /** Every field of the body as sent, for requests that send plain form fields (no "data"). */
        public final Map<String, byte[]> parts;

        Call(JsonObject data, byte[] file, Map<String, byte[]> parts) {
            this.data = data;
            this.file = file;
            this.parts = parts;
        }

        public String str(String key) {
            JsonElement value = data.get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }
    }

    /** A refusal: answered as code 0 with its message. */
    public static class Refused extends Exception {
        public Refused(String msg) {
            super(msg);
        }
    }

    private final HttpServer server;
    /** What the core routes hold: the latest release, the home page's adverts and notices, the rates. */
    public final CoreRoutes core;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** How many times each served file was fetched. */
    private final Map<String, Integer> fetches = new HashMap<>();
    final Map<String, Member> membersByMobile = new LinkedHashMap<>();
    final Map<String, Member> membersById = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> issuedCodes = Collections.synchronizedList(new ArrayList<String>());
    private final Random random = new Random();
    private int nextMemberId = 10001;
    /** Repayment plans, their channels and bills. */
    public final RepayRoutes repay;

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX + "/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        SignInRoutes.install(this);
        AccountRoutes.install(this);
        EarningsRoutes.install(this);
        InvitationRoutes.install(this);
        repay = new RepayRoutes(this);
        core = CoreRoutes.install(this);
        // last: it wraps the payment routes installed before it
        CardRoutes.install(this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the "repayapp.host" setting that points the app here. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route installed for this path so far, or null: for a part that adds to another part's answer. */
    public Route routeOf(String path) {
        return routes.get(path);
    }

    public void page(String path, String html) {
        pages.put(path, html);
    }

    /** Serves these bytes (a picture: JPEG or PNG by the path's ending; an apk) at this path; null stops serving it. */
    public synchronized void file(String path, byte[] bytes) {
        if (bytes == null) {
            files.remove(path);
        } else {
            files.put(path, bytes);
        }
    }

    /** The picture as PNG bytes, for file(path, bytes). */
    static byte[] png(BufferedImage picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized int fetches(String path) {
        return fetches.containsKey(path) ? fetches.get(path) : 0;
    }

    /** Answers a request to path from within the server, as a route of another part sees it. */
    JsonObject answer(String path, JsonObject data) throws Refused {
        return routes.get(path).handle(new Call(data, null, new HashMap<String, byte[]>()));
    }

    // ---- what the server holds

    public synchronized Member member(String mobile) {
        return membersByMobile.get(mobile);
    }

    public synchronized Member memberById(String id) {
        return membersById.get(id);
    }

    public synchronized Member addMember(String mobile, String password) {
        Member member = new Member(String.valueOf(nextMemberId++), mobile, password);
        membersByMobile.put(mobile, member);
        membersById.put(member.id, member);
        return member;
    }

    /** The card with this id, of whichever member, or null. */
    public synchronized Card cardById(String id) {
        for (Member member : membersById.values()) {
            Card card = member.card(id);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    public synchronized Card addCard(Member member, String cardType, String bankName, String cardno) {
        return member.addCard(new Card(cardType, bankName, cardno, member.mobile));
    }

    /** The member's card of this id. */
    public synchronized Card card(Member member, String cardId) throws Refused {
        Card card = member.card(cardId);
        if (card == null) {
            throw new Refused("银行卡不存在");
        }
        return card;
    }

    /** The member that the request's member_id names. */
    public Member signedIn(Call call) throws Refused {
        Member member = memberById(call.str("member_id"));
        if (member == null) {
            throw new Refused("请先登录");
        }
        return member;
    }

    /** Issues a 6-digit code for this purpose and mobile; logged, never sent. */
    public synchronized String issueCode(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + mobile, code);
        issuedCodes.add(mobile + " " + purpose + " " + code);
        System.out.println("[backend] SMS code for " + mobile + " (" + purpose + "): " + code);
        return code;
    }

    /** Checks and uses up the code last issued for this purpose and mobile. */
    public synchronized void checkCode(String purpose, String mobile, String code) throws Refused {
        if (code.isEmpty() || !code.equals(codes.get(purpose + ":" + mobile))) {
            throw new Refused("验证码错误");
        }
        codes.remove(purpose + ":" + mobile);
    }

    /** The codes issued so far, each "mobile purpose code". */
    public List<String> issuedCodes() {
        return new ArrayList<>(issuedCodes);
    }

    /** The last code issued to this mobile, or null. */
    public String lastCode(String mobile) {
        String last = null;
        for (String issued : issuedCodes()) {
            if (issued.startsWith(mobile + " ")) {
                last = issued.substring(issued.lastIndexOf(' ') + 1);
            }
        }
        return last;
    }

    // ---- answers

    public static JsonObject ok(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", msg);
        return answer;
    }

    public static JsonObject okObj(String msg, JsonElement obj) {
        JsonObject answer = ok(msg);
        answer.add("obj", obj);
        return answer;
    }

    public static JsonObject okJson(String msg, JsonObject json) {
        JsonObject answer = ok(msg);
        answer.add("json", json);
        return answer;
    }

    public static JsonElement tree(Object value) {
        return new Gson().toJsonTree(value);
    }

    // ---- transport

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        byte[] body = readAll(exchange.getRequestBody());
        if (pages.containsKey(path)) {
            send(exchange, "text/html; charset=UTF-8", pages.get(path));
            return;
        }
        byte[] file;
        synchronized (this) {
            file = files.get(path);
            if (file != null) {
                fetches.put(path, fetches(path) + 1);
            }
        }
        if (file != null) {
            send(exchange, path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/octet-stream" : "image/jpeg", file);
            return;
        }
        Route route = routes.get(path);
        if (route == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject answer;
        try {
            Map<String, byte[]> parts = parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            String data = parts.containsKey("data") ? new String(parts.get("data"), StandardCharsets.UTF_8) : "";
            JsonObject json = data.isEmpty() ? new JsonObject() : JsonParser.parseString(decrypt(data)).getAsJsonObject();
            System.out.println("[backend] " + path + " " + json);
            answer = route.handle(new Call(json, parts.get("file"), parts));
        } catch (Refused refused) {
            answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("msg", refused.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/json; charset=UTF-8", answer.toString());
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        send(exchange, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decrypt(String base64) throws Exception {
        byte[] encrypted = Base64.getMimeDecoder().decode(base64);
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < encrypted.length; offset += 128) {
            out.write(cipher.doFinal(encrypted, offset, Math.min(128, encrypted.length - offset)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The fields of a url-encoded form or of a multipart/form-data body. */
    static Map<String, byte[]> parseBody(String contentType, byte[] body) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
                int next = indexOf(body, boundary, start + boundary.length);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String header = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int nameAt = header.indexOf("name=\"") + 6;
                String name = header.substring(nameAt, header.indexOf('"', nameAt));
                byte[] value = new byte[next - 2 - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                parts.put(name, value);
                start = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    parts.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the server on the port given (default 8080) and prints the setting that points the app at it. */
    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.start();
        System.out.println("-Drepayapp.host=" + backend.host());
    }
}
