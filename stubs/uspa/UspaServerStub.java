/*
 * Stand-in for the USPA sign-in server (not the real server): a small HTTP server on a loopback
 * port that answers the calls UspaLoginUtils makes, for tests and tries on this machine.
 * Run it alone with: mvn -q compile exec:java -Dexec.mainClass=uspa.UspaServerStub -Dexec.args=PORT
 *
 *   POST /login           form userCode, passWord, vercode: a new session
 *   POST /iotsec/login    form username, password, code: a new access token
 *   GET  /iotsec/user     header accessToken: the user of that token
 *   POST /menu            the user's menus          (Cookie of a session it issued)
 *   POST /operator/create the new operator          (Cookie)
 *   POST /operator/password, /operator/reset, /operator/role   (Cookie)
 */
package uspa;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

/**
 * Answers each path with JSON built from the request and two in-memory maps, so an issued session
 * or token stays valid until the process stops. Unlike a real sign-in server, which checks
 * credentials, it accepts any non-empty user name and password, and it never reads vercode or
 * code. After the Cookie check, the password, reset and role paths only echo part of the request
 * back and change nothing, and each new operator gets the next id, counting up from 1001.
 */
public class UspaServerStub {
    private final HttpServer server;
    /** GLOBAL_SESSION_ID -> GLOBAL_SIGN of the sessions it issued */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** access token -> user name */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicLong operatorIds = new AtomicLong(1000);

    public UspaServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/login", (exchange, form) -> login(form));
        handle("/iotsec/login", (exchange, form) -> iotSecLogin(form));
        handle("/iotsec/user", (exchange, form) -> iotSecUser(exchange.getRequestHeaders().getFirst("accessToken")));
        handle("/menu", (exchange, form) -> signedIn(exchange, menus(form)));
        handle("/operator/create", (exchange, form) -> signedIn(exchange, createOperator(form)));
        handle("/operator/password", (exchange, form) -> signedIn(exchange, form.getJSONObject("condition")));
        handle("/operator/reset", (exchange, form) -> signedIn(exchange, form.getJSONObject("condition")));
        handle("/operator/role", (exchange, form) -> signedIn(exchange, form));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new UspaServerStub(Integer.parseInt(args[0]));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject login(JSONObject form) {
        String userCode = form.getString("userCode");
        if (isEmpty(userCode) || isEmpty(form.getString("passWord"))) {
            return failure("1", "用户名或密码为空");
        }
        String sessionId = UUID.randomUUID().toString();
        String sign = UUID.randomUUID().toString();
        sessions.put(sessionId, sign);
        JSONObject result = new JSONObject();
        result.put("GLOBAL_SESSION_ID", sessionId);
        result.put("GLOBAL_SIGN", sign);
        result.put("ORGANIZE_CODE", "ORG_" + userCode);
        result.put("NAME", userCode);
        result.put("CODE", userCode);
        return success(result);
    }

    private JSONObject iotSecLogin(JSONObject form) {
        JSONObject answer = new JSONObject();
        if (isEmpty(form.getString("username")) || isEmpty(form.getString("password"))) {
            answer.put("code", "401");
            answer.put("MESSAGE", "用户名或密码为空");
            return answer;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, form.getString("username"));
        answer.put("code", "200");
        answer.put("result", token);
        return answer;
    }

    private JSONObject iotSecUser(String token) {
        String userName = token == null ? null : tokens.get(token);
        JSONObject answer = new JSONObject();
        if (userName == null) {
            answer.put("code", "401");
            return answer;
        }
        JSONObject user = new JSONObject();
        user.put("userId", userName);
        user.put("userName", userName);
        answer.put("data", user);
        return answer;
    }

    private JSONObject menus(JSONObject form) {
        JSONObject menu = new JSONObject();
        menu.put("MODULE", form.getString("root_module"));
        menu.put("USER_CODE", form.getString("userCode"));
        menu.put("INIT_METHOD", form.getString("init_method"));
        JSONObject result = new JSONObject();
        result.put("MENUS", new Object[] {menu});
        return result;
    }

    private JSONObject createOperator(JSONObject form) {
        JSONObject operator = form.getJSONObject("ins_value");
        operator.put("ID", operatorIds.incrementAndGet());
        return operator;
    }

    /** the answer with CODE 0 when the Cookie names a session it issued, else NOLOGIN */
    private JSONObject signedIn(HttpExchange exchange, JSONObject result) {
        Map<String, String> cookie = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        for (String part : (header == null ? "" : header).split(";")) {
            String[] pair = part.trim().split("=", 2);
            cookie.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        String sign = sessions.get(cookie.getOrDefault("session_id", ""));
        if (sign == null || !sign.equals(cookie.get("sign"))) {
            return failure("-1", "NOLOGIN");
        }
        return success(result);
    }

    private void handle(String path, BiFunction<HttpExchange, JSONObject, JSONObject> answer) {
        server.createContext(path, exchange -> {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] bytes = answer.apply(exchange, parse(body)).toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } finally {
                exchange.close();
            }
        });
    }

    /** a form body; a value that is JSON text becomes JSON */
    private static JSONObject parse(String text) {
        JSONObject form = new JSONObject();
        for (String part : (text == null ? "" : text).split("&")) {
            if (!part.isEmpty()) {
                String[] pair = part.split("=", 2);
                String value = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        value.startsWith("{") ? JSON.parseObject(value) : value);
            }
        }
        return form;
    }

    private static JSONObject success(Object result) {
        JSONObject answer = new JSONObject();
        answer.put("CODE", "0");
        answer.put("RESULT", result);
        return answer;
    }

    private static JSONObject failure(String code, String message) {
        JSONObject answer = new JSONObject();
        answer.put("CODE", code);
        answer.put("MESSAGE", message);
        return answer;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
