/*
 * Part of the backend replacement (stubs/server): the file host (share.townhero.co.kr). Uploaded
 * files are kept and served back under /files/{memNo|system}/{name}; the system pictures (intro
 * pages, banners, the invite picture) are plain one-colour placeholders made here.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Files {

    private static final class Stored {
        final String contentType;
        final byte[] data;

        Stored(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, Stored> files = new HashMap<>();
    private final AtomicInteger seq = new AtomicInteger();

    Files(Backend backend) {
        put("system", "kakao.jpg", "image/png", png(0x1A8FD4));
    }

    void put(String owner, String name, String contentType, byte[] data) {
        files.put(owner + "/" + name, new Stored(contentType, data));
    }

    boolean has(String owner, String name) {
        return files.containsKey(owner + "/" + name);
    }

    /** Keeps an uploaded file under the owner with a new unique name (the upload's extension kept). */
    String keep(String owner, String folder, Api.Part part) {
        String original = part.filename == null ? "file" : part.filename;
        int dot = original.lastIndexOf('.');
        String ext = dot < 0 ? "" : original.substring(dot).toLowerCase(Locale.ROOT);
        String name = System.currentTimeMillis() + "_" + seq.incrementAndGet() + ext;
        String type = part.contentType == null ? "application/octet-stream" : part.contentType;
        put(owner, folder == null ? name : folder + "/" + name, type, part.data);
        return name;
    }

    Http.Response serve(Http.Request req) {
        String path = req.path();
        if (req.method.equals("GET") && path.startsWith("files/")) {
            Stored s = files.get(path.substring("files/".length()));
            if (s != null) return Http.Response.of(200, s.contentType, s.data);
        }
        return Http.Response.text(404, "text/plain", "no such file");
    }

    /** A 64×64 PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb) {
        int w = 64, h = 64;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16 & 0xFF);
                    raw.write(rgb >> 8 & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("ISO-8859-1");
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
