/*
 * Serves an in-memory JSON REST API from the JDK HttpServer on a loopback port and records every
 * request it gets. handle splits the raw path into a leading host segment and the rest, then picks
 * the key whose ServiceHelper.getUrl is the longest prefix of that rest. No matching key gives
 * 404, and the TOKEN key issues tokens. Every other key needs an Authorization bearer token found
 * in accessTokens before route dispatches by method: GET reads by id or searches, POST creates,
 * DELETE removes, and any other method merges the body's fields into the stored object. Tests seed
 * users and collections through addUser and add, and read results back through all, upload and
 * requests. Those methods and the dispatch inside handle synchronize on the instance.
 */
package com.welvavex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the fleet server (not the real service): a small working replacement of the REST
 * API the app's Server*API classes call, on 127.0.0.1 at a free port, keeping what it is sent in
 * memory. Paths are ServiceHelper.getUrl's, behind a first segment naming the stack's host (as
 * ServiceHelper.HOST_OVERRIDE makes them). Every call but the token call needs a bearer token it
 * issued. Creates get a new tId and are found by later searches, updates change later reads, an
 * unknown sensor serial number is a 404, and an install summary for a device it doesn't hold is
 * refused (400).
 */
public class FleetServer {

    /** One call as it arrived: method, the stack's host, the path after it, query and body. */
    public static class Request {
        public final String method, host, path, query, body;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final String[] KEYS = {"ACCOUNT", "ASSET", "TYPES", "ASSOCIATION", "EVENTV3",
            "WSAPI_INSTALLATION_SUMMARY", "WSAPI_INSTALLATION_ACK", "WSAPI_VEHICLES", "WSAPI_REPLACE_DEVICE", "MAKE",
            "PERSON", "PROFILE", "SENSOR", "VEHICLE", "TEMPLATE", "TOKEN", "FILE", "FILE_UPLOAD"};
    /** The JSON array key of each stored collection's create bodies and search replies. */
    private static final Map<String, String> LIST_KEYS = new LinkedHashMap<>();

    static {
        LIST_KEYS.put("ASSET", "assets");
        LIST_KEYS.put("VEHICLE", "vehicles");
        LIST_KEYS.put("ASSOCIATION", "associations");
        LIST_KEYS.put("PROFILE", "profiles");
        LIST_KEYS.put("SENSOR", "sensors");
        LIST_KEYS.put("ACCOUNT", "accounts");
        LIST_KEYS.put("TYPES", "types");
        LIST_KEYS.put("MAKE", "Makes");
        LIST_KEYS.put("TEMPLATE", "templates");
        LIST_KEYS.put("WSAPI_INSTALLATION_SUMMARY", "installationSummary");
        LIST_KEYS.put("WSAPI_INSTALLATION_ACK", "acknowledgement");
        LIST_KEYS.put("WSAPI_REPLACE_DEVICE", "replacements");
        LIST_KEYS.put("EVENTV3", "events");
        LIST_KEYS.put("FILE", "files");
    }

    private final HttpServer server;
    private final Map<String, Map<String, JsonObject>> store = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new LinkedHashMap<>();
    private final Map<String, String> refreshTokens = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private int nextId = 1000;

    public FleetServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL for ServiceHelper.HOST_OVERRIDE. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- what a run sets up and reads ----

    public synchronized void addUser(String email, String password, String firstName, String lastName, String accountTId) {
        JsonObject user = new JsonObject();
        user.addProperty("emailAdrs", email);
        user.addProperty("password", password);
        user.addProperty("firstname", firstName);
        user.addProperty("lastname", lastName);
        user.addProperty("username", firstName + " " + lastName);
        user.addProperty("accountTId", accountTId);
        user.addProperty("tId", newId());
        users.put(email, user);
    }

    /** A new password ends every token the user holds, so the app's next renewal is refused. */
    public synchronized void changePassword(String email, String password) {
        users.get(email).addProperty("password", password);
        accessTokens.values().removeIf(email::equals);
        refreshTokens.values().removeIf(email::equals);
    }

    /** Ends the access tokens only: the app's next call is refused and its renewal accepted. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Adds an object to a collection (ASSET, VEHICLE, SENSOR, TYPES, MAKE, TEMPLATE, ACCOUNT...); returns its tId. */
    public synchronized String add(String key, JsonObject object) {
        String tId = object.has("tId") ? object.get("tId").getAsString() : newId();
        object.addProperty("tId", tId);
        collection(key).put(tId, object);
        return tId;
    }

    /** A copy of what a collection holds now. */
    public synchronized List<JsonObject> all(String key) {
        return new ArrayList<>(collection(key).values());
    }

    public synchronized byte[] upload(String fileName) {
        return uploads.get(fileName);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    // ---- the API ----

    private Map<String, JsonObject> collection(String key) {
        return store.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private String newId() {
        return Integer.toString(nextId++);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] content;
        try (InputStream in = exchange.getRequestBody()) {
            content = in.readAllBytes();
        }
        String body = new String(content, StandardCharsets.UTF_8);
        String raw = exchange.getRequestURI().getRawPath();
        int slash = raw.indexOf('/', 1);
        String host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
        String path = slash < 0 ? "" : raw.substring(slash);
        String query = exchange.getRequestURI().getRawQuery();
        int status;
        String reply;
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), host, path, query, body));
            String key = null;
            for (String k : KEYS) {
                String url = ServiceHelper.getUrl(k);
                if ((path.equals(url) || path.startsWith(url + "/")) && (key == null || url.length() > ServiceHelper.getUrl(key).length())) {
                    key = k;
                }
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String user = auth == null ? null : accessTokens.get(auth.replaceFirst("^Bearer ", ""));
            if (key == null) {
                status = 404;
                reply = "";
            } else if (key.equals("TOKEN")) {
                reply = token(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("oauth2"));
                status = reply == null ? 401 : 200;
            } else if (user == null) {
                status = 401;
                reply = "{\"error\":\"invalid token\"}";
            } else {
                String rest = path.substring(ServiceHelper.getUrl(key).length());
                String[] parts = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
                String id = parts.length > 0 ? URLDecoder.decode(parts[0], "UTF-8") : null;
                if (key.equals("FILE_UPLOAD")) {
                    uploads.put(id, content);
                }
                Object[] result = route(exchange.getRequestMethod(), key, id, parts, params(query), body, host, user);
                status = (Integer) result[0];
                reply = (String) result[1];
            }
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String token(JsonObject oauth2) {
        String email;
        if ("password".equals(str(oauth2, "grantType"))) {
            email = str(oauth2, "username");
            JsonObject user = users.get(email);
            if (user == null || !str(user, "password").equals(str(oauth2, "password"))) {
                return null;
            }
        } else {
            email = refreshTokens.remove(str(oauth2, "refreshToken"));
            if (email == null) {
                return null;
            }
        }
        JsonObject user = users.get(email);
        JsonObject tokens = new JsonObject();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, email);
        refreshTokens.put(refresh, email);
        tokens.addProperty("accessToken", access);
        tokens.addProperty("refreshToken", refresh);
        tokens.addProperty("idToken", UUID.randomUUID().toString());
        tokens.addProperty("expiresIn", 3600);
        JsonObject info = new JsonObject();
        for (String field : new String[]{"username", "emailAdrs", "firstname", "lastname"}) {
            info.add(field, user.get(field));
        }
        tokens.add("userInfo", info);
        JsonObject reply = new JsonObject();
        reply.add("oauth2", tokens);
        return reply.toString();
    }

    private Object[] route(String method, String key, String id, String[] parts, Map<String, String> params, String body, String host, String user) {
        switch (key) {
            case "WSAPI_VEHICLES":
                return sensor(params.get("sn"));
            case "PERSON":
                return ok(list("persons", people(params)));
            case "FILE_UPLOAD":
                return new Object[]{200, ""};
            case "TEMPLATE":
                if (method.equals("GET")) {
                    List<JsonObject> found = new ArrayList<>();
                    for (JsonObject t : collection(key).values()) {
                        if (id == null || ("," + id + ",").contains("," + str(t, "id") + ",")) {
                            found.add(t);
                        }
                    }
                    return ok(array(found).toString());
                }
                break;
            default:
                break;
        }
        if (parts.length == 3 && method.equals("GET")) {
            return ok(list("profiles", configuredProfiles(id)));
        }
        if (method.equals("GET") && id != null) {
            JsonObject found = collection(key).get(id);
            return found == null ? new Object[]{404, ""} : ok(found.toString());
        }
        if (method.equals("GET")) {
            return ok(list(LIST_KEYS.get(key), search(key, params)));
        }
        if (method.equals("POST")) {
            return create(key, JsonParser.parseString(body).getAsJsonObject(), params, host, user);
        }
        JsonObject stored = id == null ? null : collection(key).get(id);
        if (stored == null) {
            return new Object[]{404, ""};
        }
        if (method.equals("DELETE")) {
            collection(key).remove(id);
            return new Object[]{204, ""};
        }
        JsonObject changes = JsonParser.parseString(body).getAsJsonObject();
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            if (change.getKey().equals("prop") && stored.has("prop")) {
                for (Map.Entry<String, JsonElement> p : change.getValue().getAsJsonObject().entrySet()) {
                    stored.getAsJsonObject("prop").add(p.getKey(), p.getValue());
                }
            } else {
                stored.add(change.getKey(), change.getValue());
            }
        }
        echoNames(key, stored);
        return new Object[]{200, ""};
    }

    /** A created profile records its creator, the token's user, as its userId. */
    private Object[] create(String key, JsonObject body, Map<String, String> params, String host, String user) {
        String listKey = LIST_KEYS.get(key);
        switch (key) {
            case "WSAPI_INSTALLATION_SUMMARY":
                for (JsonElement e : body.getAsJsonArray(listKey)) {
                    if (!knownDevice(e.getAsJsonObject().getAsJsonObject("summaryData"))) {
                        return new Object[]{400, "{\"error\":\"unknown device\"}"};
                    }
                }
                for (JsonElement e : body.getAsJsonArray(listKey)) {
                    add(key, e.getAsJsonObject());
                }
                return ok("Success");
            case "WSAPI_INSTALLATION_ACK":
            case "WSAPI_REPLACE_DEVICE":
                String ackId = add(key, body);
                return ok("{\"id\":\"" + (body.has("id") ? str(body, "id") : ackId) + "\"}");
            case "EVENTV3":
                for (JsonElement e : body.getAsJsonArray(listKey)) {
                    add(key, e.getAsJsonObject());
                }
                return ok("{\"statusCode\":200}");
            case "FILE":
                JsonObject file = body.getAsJsonArray(listKey).get(0).getAsJsonObject();
                add(key, file);
                return ok("{\"uploadUrl\":\"" + baseUrl() + "/" + host + ServiceHelper.getUrl("FILE_UPLOAD") + "/"
                        + str(file, "fileName") + "\"}");
            default:
                break;
        }
        JsonArray details = new JsonArray();
        for (JsonElement e : body.getAsJsonArray(listKey)) {
            JsonObject object = e.getAsJsonObject();
            if (key.equals("ASSOCIATION") && "end".equals(params.get("existing"))) {
                for (JsonObject old : collection(key).values()) {
                    if (!old.has("endDt") && str(old, "pmryTId").equals(str(object, "pmryTId"))
                            && str(old, "type").equals(str(object, "type"))) {
                        old.addProperty("endDt", str(object, "startDt"));
                    }
                }
            }
            echoNames(key, object);
            if (key.equals("PROFILE")) {
                object.addProperty("userId", user);
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("tId", add(key, object));
            details.add(detail);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", 201);
        reply.add("details", details);
        return new Object[]{201, reply.toString()};
    }

    /** The app sends a vehicle's bus type as "type" and description as "descr" but reads "busType" and "desc". */
    private static void echoNames(String key, JsonObject object) {
        if (key.equals("VEHICLE") && object.has("descr")) {
            object.add("desc", object.get("descr"));
        }
        if (key.equals("VEHICLE") && object.has("type")) {
            object.add("busType", object.get("type"));
        }
    }

    /** An install summary that names its device must name a sensor the server holds. */
    private boolean knownDevice(JsonObject summaryData) {
        JsonObject device = summaryData == null ? null : summaryData.getAsJsonObject("device");
        if (device == null || !device.has("sn")) {
            return true;
        }
        for (JsonObject sensor : collection("SENSOR").values()) {
            if (str(sensor, "sn").equalsIgnoreCase(str(device, "sn"))) {
                return true;
            }
        }
        return false;
    }

    private Object[] sensor(String sn) {
        for (JsonObject sensor : collection("SENSOR").values()) {
            if (str(sensor, "sn").equalsIgnoreCase(sn)) {
                JsonObject attributes = new JsonObject();
                attributes.addProperty("serialNumber", str(sensor, "sn"));
                attributes.addProperty("deviceType", str(sensor, "mdl"));
                JsonObject family = new JsonObject();
                family.add("attributes", attributes);
                JsonArray appFamily = new JsonArray();
                appFamily.add(family);
                JsonObject reply = new JsonObject();
                reply.addProperty("name", str(sensor, "tId"));
                if (sensor.has("accountTId")) {
                    reply.add("accountTId", sensor.get("accountTId"));
                }
                reply.add("appFamily", appFamily);
                return ok(reply.toString());
            }
        }
        return new Object[]{404, ""};
    }

    private List<JsonObject> people(Map<String, String> params) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : users.values()) {
            if (str(user, "emailAdrs").equals(params.get("emailAdrs")) || str(user, "accountTId").equals(params.get("accountTIds"))) {
                JsonObject person = new JsonObject();
                person.add("tId", user.get("tId"));
                person.add("accountTId", user.get("accountTId"));
                person.add("givenNames", user.get("firstname"));
                person.add("surname", user.get("lastname"));
                JsonObject uId = new JsonObject();
                uId.add("emailAdrs", user.get("emailAdrs"));
                person.add("uId", uId);
                found.add(person);
            }
        }
        return found;
    }

    /** Profiles associated CONFIGURED_BY with the vehicle or asset, still in force. */
    private List<JsonObject> configuredProfiles(String objectTId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject association : collection("ASSOCIATION").values()) {
            if (str(association, "pmryTId").equals(objectTId) && str(association, "type").equals("CONFIGURED_BY")
                    && !association.has("endDt") && collection("PROFILE").containsKey(str(association, "scdyTId"))) {
                found.add(collection("PROFILE").get(str(association, "scdyTId")));
            }
        }
        return found;
    }

    /**
     * Objects whose fields equal every query value; a value of "null" or "", a field the object lacks,
     * and a query word that names no field (objCat, targetObjCat, filter...) don't narrow the
     * search. A make filter matches the start of the name; retired objects, and with asOfDt ended
     * associations, are left out.
     */
    private List<JsonObject> search(String key, Map<String, String> params) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject object : collection(key).values()) {
            boolean match = !"INACTV".equals(str(object, "lifeState"))
                    && !(params.containsKey("asOfDt") && object.has("endDt"));
            for (Map.Entry<String, String> param : params.entrySet()) {
                String field = param.getKey();
                if (!param.getValue().equals("null") && !param.getValue().isEmpty() && object.has(field) && object.get(field).isJsonPrimitive()
                        && !str(object, field).equals(param.getValue())) {
                    match = false;
                }
            }
            if (key.equals("MAKE") && !str(object, "Name").toLowerCase().startsWith(params.getOrDefault("filter", "").toLowerCase())) {
                match = false;
            }
            if (match) {
                found.add(object);
            }
        }
        return found;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return params;
    }

    private static String str(JsonObject object, String field) {
        JsonElement e = object.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject o : objects) {
            array.add(o);
        }
        return array;
    }

    private static String list(String listKey, List<JsonObject> objects) {
        JsonObject reply = new JsonObject();
        reply.add(listKey, array(objects));
        return reply.toString();
    }

    private static Object[] ok(String reply) {
        return new Object[]{200, reply};
    }
}
