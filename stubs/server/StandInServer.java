/*
 * Stand-in for the app's outside servers, which can't be had here: the two mirror files that name the
 * API server, the API server itself (user data, update check) and the SMS gateway, all on 127.0.0.1.
 * A mirror file's body is this server's own base URL; a sent code is printed in place of the text message.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StandInServer {

    /** The last code sent to each phone: the SMS gateway's outbox. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();

    public final String url;

    private final String latestVersion;

    private final HttpServer http;

    private final SecureRandom random = new SecureRandom();

    public StandInServer(String latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/icon/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "text/plain", url.getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/getUserData", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The params posted in the request come back as the user's data. Nothing is
                // stored, so every lookup returns its own query.
                Map<?, ?> params = new Gson().fromJson(form(exchange).get("params"), Map.class);
                if (params == null) {
                    json(exchange, 400, reply(1, "params missing", null));
                    return;
                }
                json(exchange, 200, reply(0, "ok", params));
            }
        });
        http.createContext("/checkAppVersion", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                Map<String, String> data = new LinkedHashMap<>();
                // Every check answers with the version given to the constructor, whatever app is
                // asking. app_channel_status is 2 only when the caller's version is strictly older
                // than that version, otherwise 1.
                data.put("title", "发现新版本 " + latestVersion);
                data.put("description", "版本 " + latestVersion + " 已发布，你的版本是 " + form.get("app_version") + "。");
                data.put("app_download_url", url + "/download/" + form.get("app_name") + "-" + latestVersion + ".apk");
                data.put("color", "#E64A19");
                data.put("background_image", url + "/background.png");
                data.put("app_channel_status", older(form.get("app_version"), latestVersion) ? "2" : "1");
                json(exchange, 200, reply(1000, "ok", data));
            }
        });
        http.createContext("/background.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(new Color(0xDDE6F0));
                graphics.fillRect(0, 0, 360, 640);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
            }
        });
        http.createContext("/sendCode", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String phone = form(exchange).get("phone");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": 您的验证码是 " + code);
                json(exchange, 200, reply(0, "ok", null));
            }
        });
        http.createContext("/checkCode", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                if (form.get("code").equals(codes.get(form.get("phone")))) {
                    codes.remove(form.get("phone"));
                    json(exchange, 200, reply(0, "ok", null));
                } else {
                    json(exchange, 200, reply(1, "验证码错误", null));
                }
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Whether dotted version a is older than b. */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        return body;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            for (String pair : body.toString("UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
        }
        return form;
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
