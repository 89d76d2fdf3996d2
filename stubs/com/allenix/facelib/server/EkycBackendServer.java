// Stand-in for the eKYC backend (check, document OCR, face compare, liveness, error report): a loopback HTTP server that answers from the images it is sent.
package com.allenix.facelib.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Listens on 127.0.0.1 at a free port; point the SDK at it with the system property "ekyc.url"
 * set to getBaseUrl(). Every answer is the envelope {"code","message","data"}: code "0" on
 * success, otherwise an error code. Requests need the SDK's licence and public-key headers.
 *
 * - ekyc/check {detectionType}: a new ekycId; automatic identification off; the switch-camera
 *   button for the flows that use the face camera.
 * - ekyc/ocr/identify {image, photoType}: what can be read from the picture (type, size,
 *   brightness, digest) and its left-hand portrait area as portrait_image.
 * - ekyc/compare/face-document {faceImage, documentImage}, ekyc/compare/face-face {image1,
 *   image2}: similarity (0-100) of the two pictures' grey thumbnails.
 * - ekyc/liveness {faceImage}: alive when the picture has the contrast of a lit face.
 * - ekyc/error-report {scene, message}: a report id.
 */
public class EkycBackendServer {
    public static final String CODE_OK = "0";
    public static final String CODE_NO_CREDENTIALS = "EKYCS-01000001";
    public static final String CODE_MISSING_FIELD = "EKYCS-01000002";
    public static final String CODE_BAD_IMAGE = "EKYCS-01000003";
    public static final String CODE_NOT_FOUND = "EKYCS-01000404";

    private static final int THUMB = 16;
    private static final double MIN_ALIVE_CONTRAST = 12;

    private final Gson gson = new Gson();
    private HttpServer server;

    public synchronized EkycBackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            JsonObject body = readBody(exchange);
            if (empty(exchange.getRequestHeaders().getFirst("licence"))
                    || empty(exchange.getRequestHeaders().getFirst("public-key"))) {
                reply = error(CODE_NO_CREDENTIALS, "licence and public key are required");
            } else if (path.endsWith("/ekyc/check")) {
                reply = check(body);
            } else if (path.endsWith("/ekyc/ocr/identify")) {
                reply = identify(body);
            } else if (path.endsWith("/ekyc/compare/face-document")) {
                reply = compare(body, "faceImage", "documentImage");
            } else if (path.endsWith("/ekyc/compare/face-face")) {
                reply = compare(body, "image1", "image2");
            } else if (path.endsWith("/ekyc/liveness")) {
                reply = liveness(body);
            } else if (path.endsWith("/ekyc/error-report")) {
                reply = errorReport(body);
            } else {
                status = 404;
                reply = error(CODE_NOT_FOUND, "no such endpoint: " + path);
            }
        } catch (RequestException e) {
            reply = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = error(CODE_MISSING_FIELD, "bad request: " + e.getMessage());
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> check(JsonObject body) throws RequestException {
        String type = field(body, "detectionType");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ekycId", UUID.randomUUID().toString());
        data.put("automaticIdentification", "0");
        data.put("cameraFlip", "EKYC".equals(type) || "SingleLiveness".equals(type) ? "1" : "0");
        return ok(data);
    }

    private Map<String, Object> identify(JsonObject body) throws RequestException {
        byte[] bytes = image(body, "image");
        String photoType = field(body, "photoType");
        BufferedImage picture = decode(bytes);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("documentType", "1".equals(photoType) ? "idCard" : "0".equals(photoType) ? "passport" : "other");
        data.put("imageWidth", picture.getWidth());
        data.put("imageHeight", picture.getHeight());
        data.put("brightness", Math.round(mean(grey(picture))));
        data.put("imageDigest", digest(bytes));
        // Documents carry the holder's photo in their left part.
        int w = Math.max(1, picture.getWidth() * 3 / 10);
        int h = Math.max(1, picture.getHeight() * 6 / 10);
        BufferedImage portrait = picture.getSubimage(picture.getWidth() / 20, (picture.getHeight() - h) / 2,
                Math.min(w, picture.getWidth() - picture.getWidth() / 20), h);
        data.put("portrait_image", encodeJpeg(portrait));
        return ok(data);
    }

    private Map<String, Object> compare(JsonObject body, String first, String second) throws RequestException {
        double[] a = grey(decode(image(body, first)));
        double[] b = grey(decode(image(body, second)));
        double similarity = Math.max(0, correlation(a, b)) * 100;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("similarity", String.format(java.util.Locale.ROOT, "%.2f", similarity));
        return ok(data);
    }

    private Map<String, Object> liveness(JsonObject body) throws RequestException {
        double[] g = grey(decode(image(body, "faceImage")));
        double m = mean(g);
        double spread = 0;
        for (double v : g) {
            spread += Math.abs(v - m);
        }
        spread /= g.length;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("switchState", true);
        data.put("alive", spread >= MIN_ALIVE_CONTRAST && m > 40 && m < 220);
        data.put("confidence", String.format(java.util.Locale.ROOT, "%.2f", Math.min(1.0, spread / 50)));
        return ok(data);
    }

    private Map<String, Object> errorReport(JsonObject body) throws RequestException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("scene", field(body, "scene"));
        data.put("reportId", UUID.randomUUID().toString());
        return ok(data);
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            String text = buf.toString(StandardCharsets.UTF_8.name());
            return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static String field(JsonObject body, String name) throws RequestException {
        if (!body.has(name) || body.get(name).isJsonNull() || body.get(name).getAsString().isEmpty()) {
            throw new RequestException(CODE_MISSING_FIELD, name + " is missing");
        }
        return body.get(name).getAsString();
    }

    private static byte[] image(JsonObject body, String name) throws RequestException {
        try {
            return Base64.getMimeDecoder().decode(field(body, name));
        } catch (IllegalArgumentException e) {
            throw new RequestException(CODE_BAD_IMAGE, name + " is not base64");
        }
    }

    private static BufferedImage decode(byte[] bytes) throws RequestException {
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
            if (picture != null) {
                return picture;
            }
        } catch (IOException ignored) {
            // reported below
        }
        throw new RequestException(CODE_BAD_IMAGE, "image cannot be decoded");
    }

    /** Grey levels of a THUMB x THUMB thumbnail (cell means). */
    private static double[] grey(BufferedImage picture) {
        double[] cells = new double[THUMB * THUMB];
        int w = picture.getWidth();
        int h = picture.getHeight();
        for (int cy = 0; cy < THUMB; cy++) {
            for (int cx = 0; cx < THUMB; cx++) {
                int x0 = cx * w / THUMB;
                int x1 = Math.max(x0 + 1, (cx + 1) * w / THUMB);
                int y0 = cy * h / THUMB;
                int y1 = Math.max(y0 + 1, (cy + 1) * h / THUMB);
                double sum = 0;
                int n = 0;
                for (int y = y0; y < y1 && y < h; y++) {
                    for (int x = x0; x < x1 && x < w; x++) {
                        int rgb = picture.getRGB(x, y);
                        sum += 0.299 * ((rgb >> 16) & 0xFF) + 0.587 * ((rgb >> 8) & 0xFF) + 0.114 * (rgb & 0xFF);
                        n++;
                    }
                }
                cells[cy * THUMB + cx] = n == 0 ? 0 : sum / n;
            }
        }
        return cells;
    }

    private static double mean(double[] values) {
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        return sum / values.length;
    }

    /** Pearson correlation; two flat pictures count as alike when their levels are. */
    private static double correlation(double[] a, double[] b) {
        double ma = mean(a);
        double mb = mean(b);
        double ab = 0;
        double aa = 0;
        double bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (a[i] - ma) * (b[i] - mb);
            aa += (a[i] - ma) * (a[i] - ma);
            bb += (b[i] - mb) * (b[i] - mb);
        }
        if (aa == 0 || bb == 0) {
            return aa == bb ? 1 - Math.abs(ma - mb) / 255 : 0;
        }
        return ab / Math.sqrt(aa * bb);
    }

    private static String encodeJpeg(BufferedImage picture) {
        BufferedImage rgb = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(picture, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(rgb, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String digest(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", CODE_OK);
        reply.put("message", "success");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    private static class RequestException extends Exception {
        final String code;

        RequestException(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
