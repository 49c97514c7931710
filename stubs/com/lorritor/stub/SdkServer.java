// Stand-in for the identity SDK's own service (OCR, liveness, face compare, model config, log upload).
package com.lorritor.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * An in-memory stand-in for the SDK's service, on this machine. Every answer is JSON with
 * "success" ("true"/"false"), and "errorcode" and "message" on failure:
 * <ul>
 * <li>/idsafe/ocr/{kind}/{front|back}: reads the card's text from the QR code printed on the picture
 * sent ("key=value;key=value", a stand-in for text recognition) and answers those fields with the
 * stored pictures' names ({kind}_{side}_photo, {kind}_portrait_photo); no code found: 500003.</li>
 * <li>/idsafe/file/upload: stores a file, answers its name.</li>
 * <li>/idsafe/living: the liveness record; its living_photo must be a stored file.</li>
 * <li>/idsafe/compare/face: the similarity of the two pictures sent, from their pixels.</li>
 * <li>/idsafe/config/camera, /idsafe/config/model: no per-model settings are held (empty value,
 * score 0).</li>
 * <li>/front/las/4.0/log/...: keeps each log upload; answers failure while setLogFailing(true).</li>
 * </ul>
 * Start it from the command line with {@link #main}; the SDK reaches it through the system property
 * lorritor.host.
 */
public class SdkServer {

    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private volatile boolean logFailing;
    private int fileCount;

    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public SdkServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give lorritor.host, e.g. http://127.0.0.1:8091. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** While true, log uploads are answered with success "false". */
    public void setLogFailing(boolean failing) {
        logFailing = failing;
    }

    /** The log uploads received so far. */
    public synchronized List<JsonObject> getLogs() {
        return new ArrayList<>(logs);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        try {
            JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
            answer = answer(path, request);
        } catch (RuntimeException e) {
            answer = failure("900001", "bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonObject answer(String path, JsonObject request) {
        if (path.startsWith("/front/las/4.0/log/")) {
            synchronized (this) {
                logs.add(request);
            }
            return logFailing ? failure("500100", "log store unavailable") : success();
        }
        switch (path) {
            case "/idsafe/file/upload":
                return uploaded(store(decode(request, "file")));
            case "/idsafe/living":
                return living(request);
            case "/idsafe/compare/face":
                return compare(request);
            case "/idsafe/config/camera": {
                JsonObject answer = success();
                answer.addProperty("configValue", "");
                return answer;
            }
            case "/idsafe/config/model": {
                JsonObject answer = success();
                answer.addProperty("score", 0);
                return answer;
            }
            default:
                if (path.startsWith("/idsafe/ocr/")) {
                    return ocr(path.substring("/idsafe/ocr/".length()), request);
                }
                return failure("404", "no such service: " + path);
        }
    }

    private JsonObject ocr(String kindAndSide, JsonObject request) {
        String[] parts = kindAndSide.split("/");
        if (parts.length != 2) {
            return failure("404", "no such service");
        }
        byte[] image = decode(request, "image");
        String text = readQr(image);
        if (text == null) {
            return failure("500003", "no card text recognised");
        }
        JsonObject answer = success();
        for (String field : text.split(";")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                answer.addProperty(field.substring(0, eq).trim(), field.substring(eq + 1).trim());
            }
        }
        answer.addProperty(parts[0] + "_" + parts[1] + "_photo", store(image));
        if (request.has("portrait")) {
            answer.addProperty(parts[0] + "_portrait_photo", store(decode(request, "portrait")));
        }
        return answer;
    }

    private JsonObject living(JsonObject request) {
        JsonObject body = request.getAsJsonObject("body");
        String living = body == null || !body.has("living_photo") || body.get("living_photo").isJsonNull()
                ? null : body.get("living_photo").getAsString();
        synchronized (this) {
            if (living == null || !files.containsKey(living)) {
                return failure("410104", "living photo not uploaded");
            }
        }
        JsonObject answer = success();
        answer.addProperty("living_photo", living);
        answer.addProperty("fail_times", body.has("fail_times") ? body.get("fail_times").getAsString() : "0");
        return answer;
    }

    private JsonObject compare(JsonObject request) {
        float[] a = gray(decode(request, "photo_a"));
        float[] b = gray(decode(request, "photo_b"));
        if (a == null || b == null) {
            return failure("410302", "photo cannot be read");
        }
        JsonObject answer = success();
        answer.addProperty("similarity", String.format(Locale.US, "%.4f", similarity(a, b)));
        return answer;
    }

    private static JsonObject uploaded(String filename) {
        JsonObject answer = success();
        answer.addProperty("filename", filename);
        return answer;
    }

    private synchronized String store(byte[] bytes) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                hex.append(String.format("%02x", digest[i] & 0xFF));
            }
            name = "f" + (++fileCount) + "_" + hex + ".jpg";
        } catch (Exception e) {
            name = "f" + (++fileCount) + ".jpg";
        }
        files.put(name, bytes);
        return name;
    }

    private static byte[] decode(JsonObject request, String key) {
        if (!request.has(key)) {
            throw new IllegalArgumentException("missing " + key);
        }
        return Base64.getDecoder().decode(request.get(key).getAsString());
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of the QR code in the picture, or null. */
    private static String readQr(byte[] bytes) {
        BufferedImage img = image(bytes);
        if (img == null) {
            return null;
        }
        int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        try {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(img.getWidth(), img.getHeight(), rgb))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** The picture as a 32x32 grid of mean luminance, or null when it cannot be read. */
    private static float[] gray(byte[] bytes) {
        BufferedImage img = image(bytes);
        if (img == null || img.getWidth() < 1 || img.getHeight() < 1) {
            return null;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        float[] grid = new float[32 * 32];
        int[] count = new int[32 * 32];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = img.getRGB(x, y);
                int cell = (y * 32 / h) * 32 + x * 32 / w;
                grid[cell] += (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000f;
                count[cell]++;
            }
        }
        for (int i = 0; i < grid.length; i++) {
            grid[i] = count[i] == 0 ? 0 : grid[i] / count[i];
        }
        return grid;
    }

    /** Correlation of the two grids, 0 (unrelated or opposite) to 1 (the same picture). */
    static float similarity(float[] a, float[] b) {
        float meanA = 0, meanB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i];
            meanB += b[i];
        }
        meanA /= a.length;
        meanB /= b.length;
        double cov = 0, varA = 0, varB = 0;
        for (int i = 0; i < a.length; i++) {
            cov += (a[i] - meanA) * (b[i] - meanB);
            varA += (a[i] - meanA) * (a[i] - meanA);
            varB += (b[i] - meanB) * (b[i] - meanB);
        }
        if (varA == 0 || varB == 0) {
            return varA == varB && meanA == meanB ? 1f : 0f;
        }
        return (float) Math.max(0, cov / Math.sqrt(varA * varB));
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "true");
        return answer;
    }

    private static JsonObject failure(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "false");
        answer.addProperty("errorcode", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the stand-in: java ... com.lorritor.stub.SdkServer [port], default 8091. */
    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091).start();
        System.out.println("SDK service stand-in at " + server.getUrl() + " (-Dlorritor.host=" + server.getUrl() + ")");
    }
}
