// Stands in for: the services' gateway's routing, which hands each call to a department's service by its
// Service and Action headers (or, for the few URLs that carry none, by the URL's path).
package gateway;

import java.util.HashMap;
import java.util.Map;

public final class Routes {
    private final Map<String, Route> routes = new HashMap<>();

    /** Every part's route class, one line each. */
    static Routes all() {
        Routes routes = new Routes();
        StartRoutes.register(routes);
        LookupRoutes.register(routes);
        CertificateRoutes.register(routes);
        CommunityDobRoutes.register(routes);
        LateRegistrationRoutes.register(routes);
        ListRoutes.register(routes);
        LoginRoutes.register(routes);
        LivenessRoutes.register(routes);
        BillRoutes.register(routes);
        BackgroundRoutes.register(routes);
        InfoRoutes.register(routes);
        LocatorRoutes.register(routes);
        PaymentRoutes.register(routes);
        AccountRoutes.register(routes);
        LandRoutes.register(routes);
        NpdclRoutes.register(routes);
        TaskRoutes.register(routes);
        PoliceNocRoutes.register(routes);
        CdmaBirthRoutes.register(routes);
        TempleRoutes.register(routes);
        EventRoutes.register(routes);
        TransactionRoutes.register(routes);
        RtaRoutes.register(routes);
        MunicipalRoutes.register(routes);
        StampRoutes.register(routes);
        StampsFeeRoutes.register(routes);
        TsrtcRoutes.register(routes);
        IdentityRoutes.register(routes);
        KnowYourIdRoutes.register(routes);
        RtaFestRoutes.register(routes);
        RtaRegistrationRoutes.register(routes);
        RtaPermitRoutes.register(routes);
        RtaLicenceRoutes.register(routes);
        RtaLearnerRoutes.register(routes);
        RtaTransferRoutes.register(routes);
        return routes;
    }

    /** A service reached by its Service and Action headers. */
    public void add(String service, String action, Route route) {
        put(service + "/" + action, route);
    }

    /** A service reached by its URL path alone (a request with no Service header); a path ending in "/" takes the files under it. */
    public void addPath(String path, Route route) {
        put(path, route);
    }

    String answer(Request request) throws Exception {
        String key = key(request);
        Route route = routes.get(key);
        if (route == null && key.startsWith("/")) {
            route = routes.get(key.substring(0, key.lastIndexOf('/') + 1));
        }
        if (route == null) {
            GatewayStandIn.log("unknown route " + key);
            return Answer.error("404", "Unknown service");
        }
        return route.answer(request);
    }

    static String key(Request request) {
        String service = request.header("Service");
        return service.isEmpty() ? request.path() : service + "/" + request.header("Action");
    }

    private void put(String key, Route route) {
        if (routes.putIfAbsent(key, route) != null) {
            throw new IllegalStateException("route registered twice: " + key);
        }
    }
}
