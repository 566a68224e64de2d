// Stands in for: the gateway's view of one call from the app (its headers, URL path and body).
package gateway;

import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.net.URLDecoder;

public final class Request {
    private final Headers headers;
    private final String path;
    private final String body;
    private final String query;

    Request(Headers headers, String path, String body, String query) {
        this.headers = headers;
        this.path = path;
        this.body = body;
        this.query = query == null ? "" : query;
    }

    /** The URL's query parameter of that name (decoded), or "" when the URL has none. */
    public String query(String name) throws Exception {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    /** The header's first value, or "" when the app did not send it (names are case-insensitive). */
    public String header(String name) {
        String value = headers.getFirst(name);
        return value == null ? "" : value;
    }

    public String path() {
        return path;
    }

    public String body() {
        return body;
    }

    /** The body as a JSON object; an empty body is an empty object, a body that is not JSON throws. */
    public JSONObject json() throws Exception {
        return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    }
}
