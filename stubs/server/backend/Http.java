/*
 * Part of the backend replacement (stubs/server): the app's own HTTPS backend can't be had here,
 * so this small server stands in for it. This file is its HTTP/1.1 layer: it reads a request off
 * a socket as the app's HttpsURLConnection sends it (Content-Length or chunked bodies; request
 * lines with raw characters such as '>' or '~' that a strict URI parser refuses) and writes one
 * response per connection.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Http {

    private Http() {
    }

    /** One request as it came off the wire. */
    static final class Request {
        String method;
        String target;                       // path and query, raw
        final Map<String, String> headers = new LinkedHashMap<>();   // lower-case names
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The host name the client asked for, without a port. */
        String host() {
            String h = header("host");
            if (h == null) return "";
            int colon = h.indexOf(':');
            return (colon < 0 ? h : h.substring(0, colon)).toLowerCase(Locale.ROOT);
        }

        String path() {
            int q = target.indexOf('?');
            return q < 0 ? target : target.substring(0, q);
        }

        String query() {
            int q = target.indexOf('?');
            return q < 0 ? "" : target.substring(q + 1);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One response; written with Connection: close. */
    static final class Response {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];

        static Response of(int status, String contentType, byte[] body) {
            Response r = new Response();
            r.status = status;
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        static Response text(int status, String contentType, String text) {
            return of(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Request read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) return null;
        String[] parts = line.split(" ");
        if (parts.length < 2) throw new IOException("bad request line: " + line);
        Request r = new Request();
        r.method = parts[0];
        r.target = parts[1].startsWith("/") ? parts[1].substring(1) : parts[1];
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        String te = r.header("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            r.body = readChunked(in);
        } else if (r.header("content-length") != null) {
            r.body = readFully(in, Integer.parseInt(r.header("content-length").trim()));
        }
        return r;
    }

    static void write(OutputStream out, Response r) throws IOException {
        String head = "HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\n"
                + "Content-Type: " + r.contentType + "\r\n"
                + "Content-Length: " + r.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            default: return "Status";
        }
    }

    /** A header line; bytes are taken as UTF-8 (the client may send raw text in the request line). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] buf = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(buf, off, length - off);
            if (n < 0) throw new IOException("body cut short");
            off += n;
        }
        return buf;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in);
            if (size == null) break;
            int semi = size.indexOf(';');
            int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
            if (n == 0) {
                String trailer;
                while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                    // trailers are not used
                }
                break;
            }
            b.write(readFully(in, n));
            readLine(in);
        }
        return b.toByteArray();
    }
}
