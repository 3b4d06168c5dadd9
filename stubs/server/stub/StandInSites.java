// Stand-in for the manga sites the app reads (they cannot be reached here). One web server on 127.0.0.1 ports 80
// and 443 answers for every site host; stubs/hosts maps those hosts to this machine (-Djdk.net.hosts.file), so the
// app keeps its own addresses. HTTPS uses a self-signed certificate made at start with the JDK's keytool, naming
// every host. Run alone with: java -cp <compiled stubs/server> stub.StandInSites
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stub.sites.*;

public class StandInSites {
    public static final Site[] SITES = {
            new MangaHub(), new MangaReader(), new MangaFox(), new MangaPark(), new FreeMangaTo(), new FunManga(),
            new MangaBB(), new GoodManga(), new MangaFreak(), new MangaPanda(), new MangaTown(), new ReadManga(),
            new MangaNelo()};
    private static HttpServer http;
    private static HttpsServer https;
    private static SSLContext ssl;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in sites serving on 127.0.0.1:80 and :443");
    }

    public static synchronized void start() throws Exception {
        if (http != null) return;
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    public static Site site(String host) {
        for (Site s : SITES) {
            for (String h : s.hosts()) {
                if (h.equalsIgnoreCase(host)) return s;
            }
        }
        return null;
    }

    private static void answer(HttpExchange ex) throws IOException {
        Object[] reply;
        try {
            Site.Request r = new Site.Request();
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            r.path = ex.getRequestURI().getRawPath();
            r.query = ex.getRequestURI().getRawQuery();
            for (String k : ex.getRequestHeaders().keySet()) r.headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
            r.body = new String(readAll(ex.getRequestBody()), "UTF-8");
            Site.decode(r.query, r.params);
            if ("POST".equals(r.method)) Site.decode(r.body, r.params);
            Site site = site(r.host);
            reply = site == null ? new Object[]{404, "text/plain", "unknown host".getBytes("UTF-8")} : site.handle(r);
        } catch (Exception e) {
            reply = new Object[]{500, "text/plain", String.valueOf(e).getBytes("UTF-8")};
        }
        byte[] body = (byte[]) reply[2];
        ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
        ex.sendResponseHeaders((Integer) reply[0], body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A self-signed certificate naming every site host, made once per run with keytool. */
    private static synchronized SSLContext sslContext() throws Exception {
        if (ssl != null) return ssl;
        StringBuilder san = new StringBuilder("SAN=");
        for (Site s : SITES) {
            for (String h : s.hosts()) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
        }
        File ks = File.createTempFile("stand-in", ".p12");
        ks.delete();
        ks.deleteOnExit();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(),
                "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin", "-alias", "sites", "-keyalg", "RSA",
                "-dname", "CN=stand-in sites", "-ext", san.toString(), "-validity", "30").redirectErrorStream(true).start();
        readAll(p.getInputStream());
        p.waitFor();
        KeyStore k = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(ks);
        k.load(in, "standin".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(k, "standin".toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** All titles, for tests that check what a screen shows against what the sites serve. */
    public static List<Catalogue.Title> titles() {
        return Catalogue.get().all();
    }
}
