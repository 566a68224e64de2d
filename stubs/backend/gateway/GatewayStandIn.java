// Stands in for: the services' gateway and the department systems behind it, as a small HTTP server on
// 127.0.0.1 at the port of the app's settings (key "domain" of src/main/assets/app.properties).
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public final class GatewayStandIn {
    static final int DEFAULT_PORT = 18080;

    private final Routes routes = Routes.all();
    private HttpServer server;
    private HttpServer tlsServer;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        try {
            tlsServer = TlsPort.start(this::handle);
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
    }

    public void stop() {
        server.stop(0);
        server = null;
        tlsServer.stop(0);
        tlsServer = null;
    }

    /** The port of the settings file's "domain" URL, or 18080 while that file is absent. */
    public static int appPort() throws IOException {
        Path settings = Paths.get(System.getProperty("user.dir"), "src", "main", "assets", "app.properties");
        if (!Files.exists(settings)) {
            return DEFAULT_PORT;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(settings, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        int port = URI.create(properties.getProperty("domain").trim()).getPort();
        return port == -1 ? DEFAULT_PORT : port;
    }

    /** Runs the stand-in by hand, from the project dir, until stopped (Ctrl-C). */
    public static void main(String[] args) throws IOException {
        int port = appPort();
        new GatewayStandIn().start(port);
        log("listening on http://127.0.0.1:" + port + "/ (data in " + Data.DIR + ")");
    }

    static void log(String message) {
        System.out.println("[gateway] " + message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Request request = new Request(exchange.getRequestHeaders(), exchange.getRequestURI().getPath(), body,
                    exchange.getRequestURI().getRawQuery());
            int status = 200;
            String answer;
            try {
                answer = routes.answer(request);
            } catch (FileNotFoundException e) {
                // a file under a path route that is not there (an unknown or unpaid receipt)
                status = 404;
                answer = Answer.error("404", e.getMessage());
            } catch (JSONException e) {
                // a body or field that is not the JSON the service expects
                log("invalid request: " + e.getMessage());
                answer = Answer.error("400", "Invalid request");
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                answer = Answer.error("500", "Service error");
            }
            log(exchange.getRequestMethod() + " " + Routes.key(request) + " -> " + resCode(answer));
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer.startsWith("%PDF-") ? "application/pdf" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String resCode(String answer) {
        try {
            return new JSONObject(answer).optString("resCode");
        } catch (JSONException e) {
            return "(not JSON)";
        }
    }
}
