/*
 * Replacement of the app's own backend (not in this repo): a small HTTP server answering the
 * endpoints of CylemexService under /web/api/ from a JSON data file. Run it with
 * "java -cp ... eu.cylemex.server.CylemexServer <port> <data file>" or start it in-process.
 */
package eu.cylemex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CylemexServer {

    private static final String BASE_PATH = "/web/api/";
    private static final double EARTH_RADIUS_METRES = 6371000;
    private static final List<String> EMERGENCY_TYPES = Arrays.asList("police", "fire", "defibrillator");

    private final HttpServer mServer;
    private final JsonObject mData;

    private CylemexServer(int port, String dataFile) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(BASE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free one (see getPort).
     */
    public static CylemexServer start(int port, String dataFile) throws IOException {
        CylemexServer server = new CylemexServer(port, dataFile);
        server.mServer.start();
        System.out.println("CylemexServer listening on http://127.0.0.1:" + server.getPort() + BASE_PATH);
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
            body = route(method, path, params, readBody(exchange.getRequestBody()));
        } catch (HttpError e) {
            status = e.status;
            body = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = error(String.valueOf(e.getMessage()));
        }
        System.out.println(exchange.getRequestMethod() + " "
                + exchange.getRequestURI().toString().replaceAll("accessToken=[^&]*", "accessToken=***") + " -> " + status);

        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonElement route(String method, String path, Map<String, List<String>> params, String requestBody) {
        if (path.equals("user/login")) {
            checkMethod(method, "POST");
            return login(requestBody);
        }
        checkMethod(method, "GET");
        switch (path) {
            case "category/getcategories":
                return mData.get("categories");
            case "company/getcompanies":
                return companies(params);
            case "company/getoffer":
                return offer(params);
            case "emergency/response":
                return emergencyResponse(params);
            case "emergency/pois":
                return pois(params);
            default:
                if (path.startsWith("emergency/")) {
                    return emergency(path.substring("emergency/".length()), params);
                }
                throw new HttpError(404, "No endpoint " + path);
        }
    }

    private JsonElement login(String requestBody) {
        JsonObject login = JsonParser.parseString(requestBody).getAsJsonObject();
        String network = string(login, "network");
        String socialToken = string(login, "access_token");
        for (JsonElement element : mData.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (network != null && socialToken != null
                    && network.equals(string(user, "network")) && socialToken.equals(string(user, "signInToken"))) {
                JsonObject answer = user.deepCopy();
                answer.remove("signInToken");
                return answer;
            }
        }
        throw new HttpError(401, "Unknown sign-in");
    }

    /**
     * Companies within radius metres of lat/lng, filtered by subcategories[] when given, else by q
     * in name, category or description (any case).
     */
    private JsonElement companies(Map<String, List<String>> params) {
        double latitude = number(params, "lat");
        double longitude = number(params, "lng");
        double radius = number(params, "radius");
        List<String> subcategoryIds = params.get("subcategories[]");
        String query = first(params, "q");
        query = query == null ? null : query.toLowerCase(Locale.ROOT);

        JsonArray result = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("companies")) {
            JsonObject company = element.getAsJsonObject();
            double distance = distance(latitude, longitude,
                    company.get("Latitude").getAsDouble(), company.get("Longitude").getAsDouble());
            if (distance > radius) {
                continue;
            }
            if (subcategoryIds != null) {
                if (!subcategoryIds.contains(string(company, "SubcategoryID"))) {
                    continue;
                }
            } else if (query != null && !contains(company, "Name", query)
                    && !contains(company, "Category", query) && !contains(company, "DetailedDescription", query)) {
                continue;
            }
            result.add(company);
        }
        return result;
    }

    private JsonElement offer(Map<String, List<String>> params) {
        String offerId = String.valueOf((long) number(params, "id"));
        for (JsonElement element : mData.getAsJsonArray("companies")) {
            JsonObject company = element.getAsJsonObject();
            JsonArray offers = company.getAsJsonArray("offerings");
            for (int i = 0; offers != null && i < offers.size(); i++) {
                if (offerId.equals(string(offers.get(i).getAsJsonObject(), "ID"))) {
                    JsonObject answer = company.deepCopy();
                    JsonArray single = new JsonArray();
                    single.add(offers.get(i).deepCopy());
                    answer.add("offerings", single);
                    return answer;
                }
            }
        }
        throw new HttpError(404, "No offer " + offerId);
    }

    private JsonElement emergency(String type, Map<String, List<String>> params) {
        if (!EMERGENCY_TYPES.contains(type)) {
            throw new HttpError(404, "No emergency type " + type);
        }
        JsonObject user = signedInUser(params);
        JsonArray incidents = mData.getAsJsonArray("incidents");
        int nextId = 1;
        for (JsonElement element : incidents) {
            nextId = Math.max(nextId, element.getAsJsonObject().get("ID").getAsInt() + 1);
        }
        JsonObject incident = new JsonObject();
        incident.addProperty("ID", nextId);
        incident.addProperty("type", type);
        incident.addProperty("latitude", number(params, "latitude"));
        incident.addProperty("longitude", number(params, "longitude"));
        incident.add("userID", user.get("ID"));
        incident.addProperty("takenBy", 0);
        incidents.add(incident);
        System.out.println("New incident " + incident);
        return incident;
    }

    /**
     * An acceptance takes the incident only while nobody has taken it; a decline always gets false.
     */
    private JsonElement emergencyResponse(Map<String, List<String>> params) {
        int incidentId = (int) number(params, "incident_id");
        boolean accept = Boolean.parseBoolean(first(params, "response"));
        JsonObject incident = null;
        for (JsonElement element : mData.getAsJsonArray("incidents")) {
            if (element.getAsJsonObject().get("ID").getAsInt() == incidentId) {
                incident = element.getAsJsonObject();
            }
        }
        if (incident == null) {
            throw new HttpError(404, "No incident " + incidentId);
        }
        if (!accept) {
            return new JsonPrimitive(false);
        }
        JsonObject user = signedInUser(params);
        if (incident.get("takenBy").getAsInt() != 0) {
            return new JsonPrimitive(false);
        }
        incident.add("takenBy", user.get("ID"));
        System.out.println("Incident " + incidentId + " taken by user " + user.get("ID"));
        return new JsonPrimitive(true);
    }

    private JsonElement pois(Map<String, List<String>> params) {
        String type = first(params, "type");
        JsonElement pois = type == null ? null : mData.getAsJsonObject("pois").get(type);
        if (pois == null) {
            throw new HttpError(404, "No points of interest of type " + type);
        }
        return pois;
    }

    private JsonObject signedInUser(Map<String, List<String>> params) {
        String accessToken = first(params, "accessToken");
        for (JsonElement element : mData.getAsJsonArray("users")) {
            if (accessToken != null && accessToken.equals(string(element.getAsJsonObject(), "accessToken"))) {
                return element.getAsJsonObject();
            }
        }
        throw new HttpError(401, "Not signed in");
    }

    /**
     * Haversine distance in metres.
     */
    private static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
    }

    private static void checkMethod(String method, String expected) {
        if (!expected.equals(method)) {
            throw new HttpError(405, "Use " + expected);
        }
    }

    private static boolean contains(JsonObject object, String key, String lowerCaseQuery) {
        String value = string(object, key);
        return value != null && value.toLowerCase(Locale.ROOT).contains(lowerCaseQuery);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    private static double number(Map<String, List<String>> params, String key) {
        String value = first(params, key);
        if (value == null) {
            throw new HttpError(400, "Missing " + key);
        }
        return Double.parseDouble(value);
    }

    private static JsonElement error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            if (!params.containsKey(key)) {
                params.put(key, new ArrayList<String>());
            }
            params.get(key).add(value);
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
