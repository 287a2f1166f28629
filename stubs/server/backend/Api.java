/*
 * Part of the backend replacement (stubs/server): the API host. Routes "api/..." calls to the
 * areas' handlers and wraps each answer in the app's envelope
 * {version, X_HERO (the x-hero header, echoed exactly), MemInfo (the caller), Result}.
 * Refusals are Result {code:"failed", msg}, with HTTP 200, as the app expects.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Api {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Handler {
        JsonObject handle(Call c);
    }

    /** Thrown by a handler to refuse: the app gets Result {code:"failed", msg} plus any siblings. */
    static final class Refusal extends RuntimeException {
        final JsonObject result;

        Refusal(String msg) {
            this(failed(msg));
        }

        Refusal(JsonObject result) {
            super(result.get("msg").getAsString());
            this.result = result;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.segments = template.split("/");
            this.handler = handler;
        }

        /** Path variables, or null when the path doesn't fit. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{")) vars.put(s.substring(1, s.length() - 1), path[i]);
                else if (!s.equals(path[i])) return null;
            }
            return vars;
        }

        int literals() {
            int n = 0;
            for (String s : segments) if (!s.startsWith("{")) n++;
            return n;
        }
    }

    private final Backend backend;
    private final List<Route> routes = new ArrayList<>();

    Api(Backend backend) {
        this.backend = backend;
    }

    void get(String template, Handler h) { add("GET", template, h); }
    void post(String template, Handler h) { add("POST", template, h); }
    void put(String template, Handler h) { add("PUT", template, h); }
    void delete(String template, Handler h) { add("DELETE", template, h); }

    private void add(String method, String template, Handler h) {
        routes.add(new Route(method, template, h));
        // the route with more literal segments wins over one with path variables
        routes.sort((a, b) -> b.literals() - a.literals());
    }

    Http.Response handle(Http.Request req) {
        Call c = new Call(backend, req);
        JsonObject result;
        Route route = null;
        Map<String, String> vars = null;
        String[] path = req.path().split("/");
        for (Route r : routes) {
            if (!r.method.equals(req.method)) continue;
            vars = r.match(path);
            if (vars != null) { route = r; break; }
        }
        if (route == null) {
            result = failed("지원하지 않는 요청입니다. (" + req.method + " " + req.path() + ")");
        } else {
            c.vars.putAll(vars);
            try {
                result = route.handler.handle(c);
            } catch (Refusal r) {
                result = r.result;
            }
        }
        JsonObject envelope = new JsonObject();
        JsonObject version = new JsonObject();
        version.addProperty("android", backend.appVersion);
        envelope.add("version", version);
        envelope.addProperty("X_HERO", req.header("x-hero"));
        Members.Member me = c.member();
        if (me != null) envelope.add("MemInfo", backend.members.memInfo(me));
        envelope.add("Result", result);
        return Http.Response.text(200, "application/json; charset=utf-8", GSON.toJson(envelope));
    }

    // ---------------------------------------------------------------- results

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", "success");
        o.addProperty("msg", "");
        return o;
    }

    static JsonObject ok(Object data) {
        JsonObject o = ok();
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    static JsonObject failed(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "failed");
        o.addProperty("msg", msg);
        return o;
    }

    /** A JSON object from name/value pairs; values go through Gson (strings, numbers, objects, lists). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    // ---------------------------------------------------------------- one call

    /** What a handler sees of one request. */
    static final class Call {
        final Backend backend;
        final Http.Request req;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, String> query;
        private Map<String, String> form;
        private List<Part> parts;
        private JsonElement json;

        Call(Backend backend, Http.Request req) {
            this.backend = backend;
            this.req = req;
            this.query = decodePairs(req.query());
        }

        /** A path variable of the route ({name}). */
        String var(String name) {
            return vars.get(name);
        }

        /** A query parameter; null when absent. The app sends the text "null" for missing values. */
        String q(String name) {
            return query.get(name);
        }

        /** A form field of an x-www-form-urlencoded body, or a text part of a multipart body. */
        String field(String name) {
            if (isMultipart()) {
                for (Part p : parts()) if (p.name.equals(name) && p.filename == null) return p.text();
                return null;
            }
            if (form == null) form = decodePairs(req.bodyText());
            return form.get(name);
        }

        /** A field as field(name) gives it, or the fallback when the app didn't send it. */
        String field(String name, String fallback) {
            String v = field(name);
            return v == null ? fallback : v;
        }

        JsonElement json() {
            if (json == null) json = new JsonParser().parse(req.bodyText());
            return json;
        }

        boolean isMultipart() {
            String ct = req.header("content-type");
            return ct != null && ct.toLowerCase().startsWith("multipart/form-data");
        }

        List<Part> parts() {
            if (parts == null) parts = Part.parse(req);
            return parts;
        }

        /** The uploaded files, in the order the app sent them. */
        List<Part> files() {
            List<Part> out = new ArrayList<>();
            for (Part p : parts()) if (p.filename != null) out.add(p);
            return out;
        }

        /** The caller, from the bearer token; null when the app sent none (or a stale one). */
        Members.Member member() {
            String auth = req.header("authorization");
            if (auth == null || !auth.startsWith("Bearer ")) return null;
            return backend.members.byToken(auth.substring(7).trim());
        }

        /** The caller, or a refusal when the app isn't logged in. */
        Members.Member me() {
            Members.Member m = member();
            if (m == null) throw new Refusal("로그인이 필요합니다.");
            return m;
        }

        /** The device's last GPS fix (x-latlng), or null. */
        double[] latLng() {
            return Geo.parse(req.header("x-latlng"));
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        static List<Part> parse(Http.Request req) {
            List<Part> out = new ArrayList<>();
            String ct = req.header("content-type");
            int at = ct.toLowerCase().indexOf("boundary=");
            if (at < 0) return out;
            byte[] boundary = ("--" + ct.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = req.body;
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int start = pos + boundary.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start = skipLine(body, start);
                int next = indexOf(body, boundary, start);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headersEnd < 0 || headersEnd > next) break;
                Part p = new Part();
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                for (String h : headers.split("\r\n")) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        p.name = attr(h, "name");
                        p.filename = attr(h, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        p.contentType = h.substring(13).trim();
                    }
                }
                int dataEnd = next - 2;   // the CRLF before the boundary
                int dataStart = headersEnd + 4;
                p.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                if (p.name != null) out.add(p);
                pos = next;
            }
            return out;
        }

        private static String attr(String header, String name) {
            String key = name + "=\"";
            int i = 0;
            while ((i = header.indexOf(key, i)) >= 0) {
                char before = i == 0 ? ' ' : header.charAt(i - 1);
                if (before == ' ' || before == ';') {
                    int end = header.indexOf('"', i + key.length());
                    return end < 0 ? null : header.substring(i + key.length(), end);
                }
                i += key.length();
            }
            return null;
        }

        private static int skipLine(byte[] b, int i) {
            while (i < b.length && b[i] != '\n') i++;
            return i + 1;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = from; i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /**
     * name=value pairs of a query or form body. The app sends some of them URL-encoded and some
     * raw (Korean text, '>', '~', ':'): split on '&' and the first '=', and decode only valid %XX.
     */
    static Map<String, String> decodePairs(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    static String decode(String s) {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            byte c = in[i];
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                b.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }
}
