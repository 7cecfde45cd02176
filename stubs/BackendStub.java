// Stand-in for the kiosk's backend server, on the JDK alone: the five calls of
// com.dalvario.smartfishing_kiosk.network.ApiService, kept in memory while it runs.
// Start: java stubs/BackendStub.java [port]   (default 8080, where api_base_url points)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
    // One flat JSON member: "key": "string" | null | true | false | number
    private static final Pattern MEMBER = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(null|true|false|-?[\\d.eE+-]+))");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<String, String> codes = new HashMap<>();              // phone -> last code sent
    private static final Map<String, Map<String, String>> boarders = new HashMap<>(); // mobile -> boarding info
    private static final List<Map<String, String>> kycAttempts = new ArrayList<>();
    private static final List<Map<String, String>> fingerprints = new ArrayList<>();
    private static long bodiSeq;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", BackendStub::handle);
        server.start();
        System.out.println("BackendStub listening on http://localhost:" + port + "/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> req = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        Boolean ok = answer(ex.getRequestURI().getPath().substring(1), req, data);
        byte[] out = (ok == null ? "{\"success\":false,\"message\":\"not found\"}"
                : "{\"success\":" + ok + ",\"data\":" + json(data) + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(ok == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Fills data and tells success; null for an unknown call. */
    private static Boolean answer(String call, Map<String, String> req, Map<String, Object> data) {
        switch (call) {
            case "phoneAuthRequest": {
                if (blank(req, "phone")) return false;
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                codes.put(req.get("phone"), code);
                data.put("devCode", code);   // no SMS gateway: the tester reads the code here
                return true;
            }
            case "phoneAuthVerify": {
                if (blank(req, "phone") || blank(req, "code")) return false;
                boolean verified = req.get("code").equals(codes.get(req.get("phone")));
                data.put("verified", verified);
                Map<String, String> known = boarders.get(req.get("phone"));
                if (verified && known != null) { data.put("name", known.get("name")); data.put("birth", known.get("birth")); }
                return true;
            }
            case "kycFace":
                kycAttempts.add(req);
                return "Y".equals(req.get("livenessYn"));
            case "createBoardinginfo":
                if (blank(req, "name") || blank(req, "mobile")) return false;
                boarders.put(req.get("mobile"), req);
                data.put("bodiSeq", ++bodiSeq);
                return true;
            case "registerFingerprint":
                if (blank(req, "phone") || blank(req, "fingerType") || blank(req, "template")) return false;
                fingerprints.add(req);
                return true;
            default:
                return null;
        }
    }

    private static boolean blank(Map<String, String> req, String key) {
        return req.get(key) == null || req.get(key).trim().isEmpty();
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> map = new HashMap<>();
        Matcher m = MEMBER.matcher(body);
        while (m.find()) map.put(m.group(1), m.group(2) != null ? unescape(m.group(2)) : "null".equals(m.group(3)) ? null : m.group(3));
        return map;
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') { b.append(c); continue; }
            c = s.charAt(++i);
            if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c);
        }
        return b.toString();
    }

    private static String json(Map<String, Object> data) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (b.length() > 1) b.append(',');
            Object v = e.getValue();
            b.append('"').append(e.getKey()).append("\":");
            if (v instanceof String) b.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            else b.append(v);
        }
        return b.append('}').toString();
    }
}
