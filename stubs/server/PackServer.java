// Stand-in for the maker's pack server (a licence, billing and sign-in service that cannot be had here).
// Serves the three endpoints the app posts to, on this machine only:
//   /catalyst/pack/client/info     licence check: always refuses (return_code FAIL)
//   /catalyst/pack/client/wxpay    WeChat pay order: always answers unpaid (no prepay order, return_code FAIL)
//   /catalyst/pack/client/wxlogin  WeChat sign-in through the server: a plain sign-in made from the code it was sent
// and a plain home page at / for the built-in config's home URL.
// Run: java stubs/server/PackServer.java [port]   (default 8686, bound to 127.0.0.1)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackServer {
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/catalyst/pack/client/info", exchange -> {
            String appKey = field(read(exchange), "app_key");
            reply(exchange, "application/json", "{\"return_code\":\"FAIL\",\"return_msg\":\"no licence for app " + appKey + "\","
                    + "\"pack_app_id\":0,\"app_key\":\"" + appKey + "\",\"deleted\":false,\"disabled\":false,"
                    + "\"product_level\":\"\",\"product_platform\":\"\",\"product_start_at\":0,\"product_end_at\":0,"
                    + "\"android_update_version\":\"\",\"android_update_package_url\":\"\",\"android_update_package_size\":0,"
                    + "\"android_update_desc\":\"\",\"plugins\":\"\"}");
        });
        server.createContext("/catalyst/pack/client/wxpay", exchange -> {
            String orderId = field(read(exchange), "orderid");
            reply(exchange, "application/json", "{\"return_code\":\"FAIL\",\"return_msg\":\"order " + orderId + " unpaid\","
                    + "\"prepayId\":\"\",\"appId\":\"\",\"partnerId\":\"\",\"nonceStr\":\"\",\"packageValue\":\"\",\"timestamp\":\"\",\"sign\":\"\"}");
        });
        server.createContext("/catalyst/pack/client/wxlogin", exchange -> {
            String code = field(read(exchange), "code");
            String openid = "openid-" + Integer.toHexString(code.hashCode());
            reply(exchange, "application/json", "{\"return_code\":\"SUCCESS\",\"return_msg\":\"OK\","
                    + "\"access_token_resp\":{\"access_token\":\"token-" + code + "\",\"expires_in\":7200,\"refresh_token\":\"refresh-" + code + "\","
                    + "\"openid\":\"" + openid + "\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"union-" + openid + "\"},"
                    + "\"user_info_resp\":{\"openid\":\"" + openid + "\",\"nickname\":\"user " + code + "\",\"sex\":0,\"province\":\"\","
                    + "\"city\":\"\",\"country\":\"\",\"headimgurl\":\"\",\"privilege\":[],\"unionid\":\"union-" + openid + "\"}}");
        });
        server.createContext("/", exchange -> reply(exchange, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta name=\"description\" content=\"Home page\"><title>Home</title></head>"
                        + "<body><h1>Home</h1><a href=\"/about\">About</a></body></html>"));
        server.start();
        System.out.println("PackServer listening on http://127.0.0.1:" + port);
        return server;
    }

    private static String read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        return body;
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        System.out.println("  -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
