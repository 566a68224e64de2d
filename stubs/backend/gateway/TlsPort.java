// Stands in for: the HTTPS side of the services' hosts, for the app's clients that take TLS only (the liveness
// module's): the stand-in's routes over TLS on 127.0.0.1, at the port of the settings' "liveness_url", with a
// self-signed certificate for 127.0.0.1 (made once per run with the JDK's keytool) that the app's JVM trusts,
// as a test device trusts its test certificate.
package gateway;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves a handler over TLS on 127.0.0.1. The port is taken from the "liveness_url" in
 * src/main/assets/app.properties, and 18443 is used when that file, key or port is missing. On
 * first use it runs keytool once to make a short-lived PKCS12 certificate store. It then points
 * the JVM's trust store properties at that store, so TLS clients that set up their default trust
 * afterwards trust this certificate.
 */
final class TlsPort {
    static final int DEFAULT_PORT = 18443;
    private static final String PASSWORD = "gateway";
    private static Path keyStore;

    private TlsPort() {
    }

    /** Serves handler over TLS on the port of the settings' "liveness_url" (18443 while that key is absent). */
    static HttpsServer start(HttpHandler handler) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static int port() throws IOException {
        Path settings = Paths.get(System.getProperty("user.dir"), "src", "main", "assets", "app.properties");
        if (!Files.exists(settings)) {
            return DEFAULT_PORT;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(settings, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        String url = properties.getProperty("liveness_url");
        int port = url == null ? -1 : URI.create(url.trim()).getPort();
        return port == -1 ? DEFAULT_PORT : port;
    }

    private static SSLContext serverContext() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore())) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS setup failed", e);
        }
    }

    /** The certificate's key store, made on first use; the JVM's default trust store becomes this one. */
    private static synchronized Path keyStore() throws IOException {
        if (keyStore == null) {
            Path dir = Files.createTempDirectory("gateway-tls");
            Path file = dir.resolve("gateway.p12");
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "gateway", "-keyalg", "EC",
                    "-groupname", "secp256r1", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", file.toString(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            file.toFile().deleteOnExit();
            dir.toFile().deleteOnExit();
            System.setProperty("javax.net.ssl.trustStore", file.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            keyStore = file;
        }
        return keyStore;
    }
}
