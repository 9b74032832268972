/*
 * Stand-in for the shop's file host https://files.example/ (an outside server: the price list loads
 * the shop's price-list file from it, PriceListFragment). Serves the files under files/ beside this
 * class over TLS on port 443 of a loopback address, with a certificate made at start (the JDK's
 * keytool, into the build folder) that only this JVM trusts; the host name is pointed at that
 * address through the JVM's hosts file (the setting jdk.net.hosts.file, given in the pom's argLine),
 * so no address in the app changes. Started once a JVM by the tests (AppTestBase) and the run command.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class FileHost {

    public static final String NAME = "files.example";
    private static final String PASSWORD = "apistub";
    /** Set once the host runs in this JVM (each Robolectric sandbox has its own copy of this class). */
    private static final String STARTED = "apistub.filehost";

    private FileHost() {
    }

    /** Starts the host once a JVM and makes this JVM trust it; gives its loopback address (null: not served). */
    public static synchronized String start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return System.getProperty(STARTED);
        }
        File dir = new File(System.getProperty("app.buildDir", System.getProperty("java.io.tmpdir")));
        File keys = new File(dir, "filehost-keys.p12");
        File trusted = new File(dir, "filehost-trust.p12");
        keys.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", NAME, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + NAME, "-ext", "SAN=dns:" + NAME, "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String log = new String(ApiServer.readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + log);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server;
        try {
            server = bind();
        } catch (BindException e) {
            // e.g. no right to port 443: only what loads from this host fails
            System.err.println("FileHost: cannot serve https://" + NAME + "/: " + e.getMessage());
            return null;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", FileHost::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String address = server.getAddress().getAddress().getHostAddress();

        // the name points at this host (the file the JVM reads each look-up)
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            Files.write(new File(hosts).toPath(), ("127.0.0.1 localhost\n" + address + " " + NAME + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }

        // this JVM trusts the certificate: the default SSL context and HttpsURLConnection's factory
        // (MediaFileManager), and the default trust store (OkHttp, which Picasso loads with)
        Certificate certificate = keyStore.getCertificate(NAME);
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry(NAME, certificate);
        try (OutputStream out = new FileOutputStream(trusted)) {
            trustStore.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trusted.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trustStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        System.setProperty(STARTED, address);
        return address;
    }

    /** Port 443 of 127.0.0.1, or of the next loopback address when another run holds it. */
    private static HttpsServer bind() throws IOException {
        for (int last = 1; ; last++) {
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) last}), 443), 0);
            } catch (BindException e) {
                if (last == 254) {
                    throw e;
                }
            }
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream in = path.contains("..") ? null : FileHost.class.getResourceAsStream("files" + path);
        if (System.getenv("APISTUB_LOG") != null) {
            System.err.println("filehost " + path + " -> " + (in == null ? 404 : 200));
        }
        if (in == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body;
        try (InputStream file = in) {
            body = ApiServer.readAll(file);
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf"
                : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
