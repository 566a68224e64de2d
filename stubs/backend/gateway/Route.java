// Stands in for: one service behind the services' gateway (a department system's endpoint), as seen by the app.
package gateway;

/** Answers one request with the JSON text that the calling screen reads. */
@FunctionalInterface
public interface Route {
    String answer(Request request) throws Exception;
}
