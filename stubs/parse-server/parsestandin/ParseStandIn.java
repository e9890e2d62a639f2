/*
 * Stand-in for the app's Parse backend (its maker's cloud functions cannot be had). A small
 * server on 127.0.0.1 that answers the real Parse SDK's cloud-function calls,
 * POST /parse/functions/<name>, as {"result": ...} in Parse's encoding, and keeps its own data in
 * memory. Written from the app's callers; see stubs/parse-server in the README.
 * Licence and purchase answers always refuse: GetCheckPay counts no purchase,
 * CheckSubscriptionsSeller answers false, Autorizathion never raises "fullversion".
 */
package parsestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves the cloud-function route and a static payment page from a loopback HTTP server, and keeps
 * profiles, offers and analytics only in memory for the life of the process. Each function request
 * must carry the expected Application-Id and Client-Key headers and a "key" field in its JSON
 * body; it is then dispatched while holding this object's lock, so the shared lists and map are
 * changed by one request at a time. Errors from a function or from bad JSON become a 400 answer
 * with code 141. Autorizathion creates the profile keyed by UID, which UpdateTime and AddBuy need
 * first, otherwise they fail with "unknown user". AddBuy is refused unless a subclass overrides
 * isSubscribed to return true, and it replaces the seller's earlier offers for that coin. The stop
 * method needs start to have run first.
 */
public class ParseStandIn {
    public static final int PORT = 1337;
    static final String APPLICATION_ID = "ruscollector-standin";
    static final String CLIENT_KEY = "standin-client-key";
    static final String API_KEY = "standin-api-key";

    private HttpServer server;
    final Map<String, JSONObject> profiles = new HashMap<>();
    final List<JSONObject> offers = new ArrayList<>();
    final List<JSONObject> analytics = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        new ParseStandIn().start();
        System.out.println("Parse stand-in on http://127.0.0.1:" + PORT + "/parse/");
    }

    public ParseStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/parse/functions/", this::function);
        server.createContext("/pay", exchange -> send(exchange, 200, "text/html; charset=utf-8",
                "<html><body><h1>Оплата</h1><p>Этот сервер не принимает платежей.</p></body></html>"));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** A seller's subscription is a purchase: nobody has one here. */
    protected boolean isSubscribed(String uid) {
        return false;
    }

    private void function(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/parse/functions/".length());
        try {
            if (!APPLICATION_ID.equals(exchange.getRequestHeaders().getFirst("X-Parse-Application-Id"))
                    || !CLIENT_KEY.equals(exchange.getRequestHeaders().getFirst("X-Parse-Client-Key"))) {
                send(exchange, 403, "application/json", "{\"code\":119,\"error\":\"unauthorized\"}");
                return;
            }
            JSONObject params = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!API_KEY.equals(params.optString("key"))) throw new Failure("invalid key");
            Object result;
            synchronized (this) {
                result = call(name, params);
            }
            send(exchange, 200, "application/json", new JSONObject().put("result", result).toString());
        } catch (Failure | JSONException e) {
            send(exchange, 400, "application/json", "{\"code\":141,\"error\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    private Object call(String name, JSONObject p) throws JSONException, Failure {
        switch (name) {
            case "Autorizathion": {
                JSONObject profile = profiles.get(p.getString("UID"));
                if (profile == null) {
                    profile = new JSONObject().put("__type", "Object").put("className", "Profile")
                            .put("objectId", UUID.randomUUID().toString()).put("city", "").put("fullversion", 0);
                    profiles.put(p.getString("UID"), profile);
                }
                return profile.put("displayname", p.optString("displayname")).put("img", p.optString("img"))
                        .put("mail", p.optString("mail"));
            }
            case "UpdateTime":
                profile(p).put("online", iso(System.currentTimeMillis()));
                return "ok";
            case "AddAnalytics":
                analytics.add(p);
                return "ok";
            case "GetCheckPay":
                return new JSONObject().put("enabled", true)
                        .put("http_pay", "http://127.0.0.1:" + PORT + "/pay").put("count_buy", 0);
            case "GetCountWantHaveBuy":
                return new JSONObject().put("buy", offersOf(p.getInt("idMonet")).length());
            case "CheckSubscriptionsSeller":
                return isSubscribed(p.getString("UID"));
            case "GetBuyMonet":
                return offersOf(p.getInt("idMonet"));
            case "AddBuy": {
                if (!isSubscribed(p.getString("UID"))) throw new Failure("no subscription");
                JSONObject seller = profile(p);
                removeOffer(p);
                offers.add(new JSONObject().put("__type", "Object").put("className", "Buy")
                        .put("objectId", UUID.randomUUID().toString()).put("idMonet", p.getInt("idMonet"))
                        .put("UID", p.getString("UID")).put("Time", iso(System.currentTimeMillis()))
                        .put("Qulity", p.optInt("Qulity")).put("Comment", p.optString("Comment"))
                        .put("Price", p.getInt("Price")).put("NameMonet", p.optString("NameMonet"))
                        .put("Certified_TO", seller));
                return offersOf(p.getInt("idMonet"));
            }
            case "DelBuy":
                removeOffer(p);
                return offersOf(p.getInt("idMonet"));
            default:
                throw new Failure("Invalid function: " + name);
        }
    }

    private JSONObject profile(JSONObject p) throws JSONException, Failure {
        JSONObject profile = profiles.get(p.getString("UID"));
        if (profile == null) throw new Failure("unknown user");
        return profile;
    }

    /** The coin's offers, oldest first. */
    private JSONArray offersOf(int idMonet) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject offer : offers) if (offer.getInt("idMonet") == idMonet) list.put(offer);
        return list;
    }

    private void removeOffer(JSONObject p) throws JSONException {
        for (int i = offers.size() - 1; i >= 0; i--) {
            JSONObject offer = offers.get(i);
            if (offer.getInt("idMonet") == p.getInt("idMonet") && offer.getString("UID").equals(p.getString("UID"))) {
                offers.remove(i);
            }
        }
    }

    private static JSONObject iso(long time) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("__type", "Date").put("iso", format.format(new Date(time)));
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }
}
