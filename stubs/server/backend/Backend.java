/*
 * The backend replacement (stubs/server). The app calls its own backend over HTTPS at fixed host
 * names (api.service.example for the API, server.example for oauth/token, share.townhero.co.kr
 * for files, the payment and identity-check pages) and asks kr.pool.ntp.org for the time. None of
 * them can be had here, so this small server stands in for all of them: an in-memory store, seeded
 * only with plain reference data, that keeps what the app sends and computes every answer from it.
 *
 * How the app reaches it is a run setting, not an edit of the app: the JVM is started with
 * -Djdk.net.hosts.file (the names → 127.0.0.1) and -Djavax.net.ssl.trustStore (the certificate
 * made at build time by tools/backend-setup.sh), and this server listens on 443 and on UDP 123.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.nio.file.Paths;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class Backend {

    static final String API_HOST = "api.service.example";
    static final String LOGIN_HOST = "server.example";
    static final String FILE_HOST = "share.townhero.co.kr";
    static final String NICE_HOST = "share.service.example";

    private static Backend running;

    /** The app version the server announces (version.android); "" announces none. */
    String appVersion = "";

    /** The areas of the store; made anew by reset(). */
    Api api;
    Files files;
    Members members;
    Operate operate;
    Talents talents;
    Helps helps;
    Chats chats;
    Angels angels;
    Money money;
    Reports reports;
    Notices notices;
    Zzims zzims;
    Profiles profiles;
    Calls calls;

    private Backend() {
        reset();
    }

    /** Starts the replacement once per JVM (the run's part) and returns it. */
    public static synchronized Backend start() {
        if (running == null) {
            Backend b = new Backend();
            try {
                b.listen();
            } catch (Exception e) {
                throw new IllegalStateException("backend replacement could not start", e);
            }
            running = b;
        }
        return running;
    }

    /** The operator publishes a new app version: clients older than it are told to update. */
    public synchronized void announceAppVersion(String version) {
        appVersion = version;
    }

    /** Forgets everything stored and seeds the reference data again. */
    public synchronized void reset() {
        appVersion = "";
        api = new Api(this);
        files = new Files(this);
        members = new Members(this);
        operate = new Operate(this);
        talents = new Talents(this);
        helps = new Helps(this);
        chats = new Chats(this);
        angels = new Angels(this);
        money = new Money(this);
        reports = new Reports(this);
        notices = new Notices(this);
        zzims = new Zzims(this);
        profiles = new Profiles(this);
        calls = new Calls(this);
        members.routes(api);
        operate.routes(api);
        talents.routes(api);
        helps.routes(api);
        chats.routes(api);
        angels.routes(api);
        money.routes(api);
        reports.routes(api);
        notices.routes(api);
        zzims.routes(api);
        profiles.routes(api);
        calls.routes(api);
    }

    private void listen() throws Exception {
        String dir = System.getProperty("backend.dir", "target/backend");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = java.nio.file.Files.newInputStream(Paths.get(dir, "server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress local = InetAddress.getByName(System.getProperty("backend.ip", "127.0.0.1"));
        int port = Integer.getInteger("backend.port", 443);
        SSLServerSocket server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(local, port), 50);
        daemon("backend-https", () -> accept(server));

        DatagramSocket ntp = new DatagramSocket(null);
        ntp.setReuseAddress(true);
        ntp.bind(new InetSocketAddress(local, Integer.getInteger("backend.ntpPort", 123)));
        daemon("backend-ntp", () -> answerTime(ntp));
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                daemon("backend-conn", () -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            Http.Request req = Http.read(socket.getInputStream());
            if (req == null) return;
            Http.Response res;
            synchronized (this) {
                res = dispatch(req);
            }
            Http.write(socket.getOutputStream(), res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Picks the part of the replacement that stands in for the host the app asked for. */
    Http.Response dispatch(Http.Request req) {
        String host = req.host();
        if (host.equals(API_HOST)) return api.handle(req);
        if (host.equals(LOGIN_HOST)) return members.token(req);
        if (host.equals(FILE_HOST)) return files.serve(req);
        if (host.equals(NICE_HOST)) return members.niceAuth(req);
        if (host.equals("share.shopsite.example")) return money.payPage(req);
        if (host.equals("share.example") || host.equals("app.example")) return notices.page(req);
        return Http.Response.text(404, "text/plain", "no such page");
    }

    /** SNTP (RFC 4330) answers with this machine's clock. */
    private void answerTime(DatagramSocket socket) {
        byte[] buf = new byte[48];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                long received = System.currentTimeMillis();
                byte[] out = new byte[48];
                out[0] = 4 | (3 << 3);          // version 3, mode 4 (server)
                out[1] = 1;                      // stratum 1
                System.arraycopy(buf, 40, out, 24, 8);   // originate = the client's transmit time
                ntpTime(out, 32, received);
                ntpTime(out, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void ntpTime(byte[] b, int off, long millis) {
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) { b[off + i] = (byte) seconds; seconds >>= 8; }
        for (int i = 7; i >= 4; i--) { b[off + i] = (byte) fraction; fraction >>= 8; }
    }
}
