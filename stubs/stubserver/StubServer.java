// Stand-in for the hosts HttpsRequestTask calls: the app's own server, a Nightscout site
// (api/v1/entries, api/v1/status) and the OOP algorithm server (send-bytes, get-response).
// A small JDK HttpServer that keeps what it is sent in memory and answers from that data in the
// shape the app's success()/failure() handlers read. Routes on the last path segment.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    /** Nightscout's API secret (the app sends its SHA-1) and the units its status reports. */
    public String nsSecret = "champions-ns-secret", nsUnits = "mg/dl";

    private static final String[] PROFILE = {"device_id", "user_type", "first_name", "last_name", "gender", "dob",
            "city", "state", "zip_code", "address", "avatar", "country", "profile_picture", "phone1", "settings_json",
            "glucose_unit", "target_range", "carbohydrate_unit", "insulin_dose", "servings", "voice_alert",
            "notifications", "healthkit_access"};
    private final HttpServer server;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();          // email -> account
    private final Map<String, String> tokens = new HashMap<>();                   // token -> email
    private final Map<String, TreeMap<Long, JSONObject>> readings = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> notes = new HashMap<>(), foodLogs = new HashMap<>(),
            events = new HashMap<>();
    private final Map<String, JSONObject> buddies = new LinkedHashMap<>(), factory = new LinkedHashMap<>();
    private final List<JSONObject> invitations = new ArrayList<>(), requests = new ArrayList<>(),
            reports = new ArrayList<>();
    private final Map<String, List<JSONObject>> calibrations = new HashMap<>();  // user_id -> battery calibrations sent
    private final JSONArray nsEntries = new JSONArray();
    private final List<String> oopBytes = new ArrayList<>();
    private int nextId = 1;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The notes the app posted for a user, by note_uuid (deleted ones are removed). */
    public synchronized Map<String, JSONObject> notes(String userId) {
        return new LinkedHashMap<>(notes.getOrDefault(userId, new HashMap<>()));
    }

    public void stop() {
        server.stop(0);
    }

    /** The factory data the app sent for a sensor serial (send-factory-data), or null. */
    public synchronized JSONObject factoryData(String serial) {
        return factory.get(serial);
    }

    /** The battery calibrations a user's app sent (send-battery-calibration-data), in order. */
    public synchronized List<JSONObject> batteryCalibrations(String userId) {
        return new ArrayList<>(calibrations.getOrDefault(userId, new ArrayList<>()));
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        if (args.length > 1) s.nsSecret = args[1];
        System.out.println(s.baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8), path = ex.getRequestURI().getPath();
        String name = path.replaceAll("/+$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        int code = 200;
        Object reply;
        try {
            if (path.contains("/api/v1/")) {
                reply = nightscout(name, ex, body);
                if (reply == null) code = 401;      // empty body: the app's failure() path
            } else {
                reply = answer(name, form(body), body);
                if (reply == null) {
                    code = 404;
                    reply = fail("Unknown path " + path);
                }
            }
        } catch (Exception e) {
            code = 400;
            reply = fail("Bad request: " + e.getMessage());
        }
        byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object nightscout(String name, HttpExchange ex, String body) throws Exception {
        // Only the SHA-1 api-secret header opens the API here, while Nightscout also accepts
        // access tokens, for example a token query parameter.
        if (!sha1(nsSecret).equalsIgnoreCase(String.valueOf(ex.getRequestHeaders().getFirst("api-secret"))))
            return null;
        // Reports only status, name, apiEnabled, serverTime and the units setting, while a
        // Nightscout status carries more fields, such as its version.
        if (name.equals("status"))
            return new JSONObject().put("status", "ok").put("name", "nightscout").put("apiEnabled", true)
                    .put("serverTime", System.currentTimeMillis()).put("settings", new JSONObject().put("units", nsUnits));
        // Routes on the exact last segment, so forms that Nightscout accepts, such as entries.json
        // or entries/sgv.json, get 401 here.
        if (!name.equals("entries")) return null;
        // GET returns every stored entry in posting order and ignores query parameters such as
        // count, while Nightscout returns the newest entries first, ten by default.
        if (!"POST".equals(ex.getRequestMethod())) return nsEntries;
        JSONArray posted = new JSONArray(body);
        for (int i = 0; i < posted.length(); i++) nsEntries.put(posted.get(i));
        return posted;
    }

    private JSONObject answer(String name, Map<String, String> f, String body) throws Exception {
        String email = f.getOrDefault("email", "").trim().toLowerCase(Locale.US);
        switch (name) {
            case "patient-registration": {          // apiName "signUp"
                if (email.isEmpty() || users.containsKey(email))
                    return fail("Something went wrong. This email is already registered.");
                JSONObject u = new JSONObject();
                for (String k : PROFILE) u.put(k, "");
                u.put("user_type", "Patient").put("gender", "false").put("voice_alert", "false")
                        .put("notifications", "1").put("healthkit_access", "false");
                for (Map.Entry<String, String> e : f.entrySet())
                    if (!e.getKey().equals("hashkey")) u.put(e.getKey(), e.getValue());
                u.put("user_id", String.valueOf(nextId++)).put("email", email);
                users.put(email, u);
                return profile(u);
            }
            case "sign-in": {
                JSONObject u = users.get(email);
                if (u == null || !u.getString("password").equals(f.get("password")))
                    return fail("Invalid email or password.");
                String token = UUID.randomUUID().toString();
                tokens.put(token, email);
                return profile(u).put("token", token);
            }
            case "forgot-password":
                return users.containsKey(email) ? ok("A password reset link has been sent to " + email + ".")
                        : fail("Email not found.");
            case "send-bytes":                      // OOP server: keeps the bytes sent
                oopBytes.add(f.getOrDefault("bytes", body));
                return ok("ADDED").put("id", String.valueOf(oopBytes.size()));
            case "get-response": {
                if (oopBytes.isEmpty()) return fail("No bytes received.");
                int id = Integer.parseInt(f.getOrDefault("id", String.valueOf(oopBytes.size())));
                String b = oopBytes.get(id - 1);
                return ok("OK").put("id", String.valueOf(id)).put("bytes", b)
                        .put("length", b.matches("([0-9a-fA-F]{2})+") ? b.length() / 2 : b.length());
            }
            case "accept-invitation":               // the caregiver's side (another app); used by tests
                for (JSONObject inv : invitations)
                    if (inv.getString("receiver_user_email").equals(email)) {
                        String status = f.getOrDefault("status", "Accepted");
                        inv.put("caregiver_status", status).put("patient_action", status.equals("Accepted") ? "Follow" : "");
                    }
                return ok("Updated.");
        }
        JSONObject user = users.get(tokens.get(f.get("token")));
        if (user == null) return fail("Invalid Token.");
        String uid = user.getString("user_id");
        switch (name) {
            case "validate-token":
                return ok("Valid Token.");
            case "update-profile":
                for (Map.Entry<String, String> e : f.entrySet())
                    if (!e.getKey().matches("token|user_id|email|password|hashkey")) user.put(e.getKey(), e.getValue());
                return ok("Profile updated.");
            case "post-reading": {
                JSONArray a = new JSONObject(f.get("readings")).getJSONArray("readings");
                TreeMap<Long, JSONObject> mine = readings.computeIfAbsent(uid, k -> new TreeMap<>());
                for (int i = 0; i < a.length(); i++) {
                    JSONObject r = a.getJSONObject(i);
                    mine.put(r.getLong("reading_time"), r.put("glucose_unit", r.optString("glucose_unit", "mg/dL")));
                }
                return ok("ADDED " + a.length() + " readings.");
            }
            case "get-patient-reading": {
                JSONArray data = new JSONArray();
                for (JSONObject r : readings.getOrDefault(uid, new TreeMap<>())
                        .subMap(num(f.get("begin_date"), 0), num(f.get("end_date"), Long.MAX_VALUE)).values())
                    data.put(r);
                return ok("OK").put("data", data);
            }
            case "post-notes": {
                JSONArray a = new JSONObject(f.get("notes")).getJSONArray("notes");
                Map<String, JSONObject> mine = notes.computeIfAbsent(uid, k -> new LinkedHashMap<>());
                for (int i = 0; i < a.length(); i++) {
                    JSONObject n = a.getJSONObject(i);
                    if (n.optInt("is_deleted") == 1) mine.remove(n.getString("note_uuid"));
                    else mine.put(n.getString("note_uuid"), n);
                }
                return ok("Notes saved.");
            }
            case "add-food-log":
            case "update-food-log-by-uuid": {
                JSONArray a = new JSONObject(f.get("foodlogs")).getJSONArray("foodlogs");
                Map<String, JSONObject> mine = foodLogs.computeIfAbsent(uid, k -> new LinkedHashMap<>());
                for (int i = 0; i < a.length(); i++) mine.put(a.getJSONObject(i).getString("UUID"), a.getJSONObject(i));
                return ok(name.startsWith("add") ? "ADDED" : "UPDATED");
            }
            case "get-food-log": {
                JSONArray data = new JSONArray();
                for (JSONObject l : foodLogs.getOrDefault(uid, new HashMap<>()).values()) {
                    long d = num(l.optString("mealDate"), 0);
                    if (d >= num(f.get("begin_date"), 0) && d <= num(f.get("end_date"), Long.MAX_VALUE)) data.put(l);
                }
                return ok("OK").put("foodlogs", data);
            }
            case "send-invitation": {
                String to = f.getOrDefault("careGiver_email", "").trim().toLowerCase(Locale.US);
                JSONObject inv = invitation(uid, to);
                if (inv == null) {
                    inv = new JSONObject().put("invitation_id", nextId++).put("patient_id", uid)
                            .put("receiver_user_email", to).put("caregiver_status", "Pending").put("patient_action", "")
                            .put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    invitations.add(inv);
                }
                inv.put("caregiver_first_name", f.get("caregiver_first_name")).put("caregiver_last_name", f.get("caregiver_last_name"));
                return ok(users.containsKey(to) ? "Invitation_Sent_To_Exists_Caregiver." : "Invitation_Sent_To_Non_Exists_Caregiver.");
            }
            case "get-my-sent-invitations": {
                JSONArray data = new JSONArray();
                for (JSONObject inv : invitations) if (inv.getString("patient_id").equals(uid)) data.put(inv);
                return ok(new JSONObject().put("data", data).toString());
            }
            case "action-follow": {
                JSONObject inv = invitation(uid, f.get("careGiver_email"));
                if (inv == null) return fail("Invitation not found.");
                inv.put("patient_action", "1".equals(f.get("action")) ? "Follow" : "Unfollow");
                return ok("Updated.");
            }
            case "delete-invitation":
                return invitations.remove(invitation(uid, f.get("caregiver_email"))) ? ok("Invitation deleted.")
                        : fail("Invitation not found.");
            case "add-diabuddy-patient": {
                String nick = f.getOrDefault("nick_name", "");
                if (!nickFree(uid, nick)) return fail("This nick name is already taken.");
                JSONObject b = buddies.get(uid);
                if (b == null) buddies.put(uid, b = new JSONObject().put("id", String.valueOf(nextId++)));
                for (String k : new String[]{"nick_name", "latitude", "longitude", "enabled", "profile_picture"})
                    b.put(k, f.getOrDefault(k, ""));
                JSONObject details;
                try {
                    details = new JSONObject(f.getOrDefault("details_json", "{}"));
                } catch (Exception e) {
                    details = new JSONObject();
                }
                b.put("patient_id", uid).put("details_json", details);
                return ok("DiaBuddy profile saved.");
            }
            case "get-diabuddy-patient":
                return buddies.containsKey(uid) ? ok("OK").put("data", buddies.get(uid)) : fail("No DiaBuddy profile found.");
            case "check-nickname-availability":
                return ok("OK").put("availability", String.valueOf(nickFree(uid, f.getOrDefault("nick_name", ""))));
            case "get-nearby-diabuddy": {
                JSONArray list = new JSONArray();
                for (String other : buddies.keySet()) {
                    double d = miles(f, buddies.get(other));
                    if ("1".equals(buddies.get(other).optString("enabled")) && d <= num(f.get("radius"), 0))
                        list.put(buddy(uid, other, f).put("status", status(uid, other)));
                }
                return ok("OK").put("users", new JSONObject().put("count", String.valueOf(list.length())).put("users", list));
            }
            case "send-connect-request": {
                String to = f.getOrDefault("receiver_id", "");
                if (!buddies.containsKey(to) || to.equals(uid)) return fail("DiaBuddy user not found.");
                if (!status(uid, to).isEmpty()) return ok("Connect request already sent.");
                requests.add(new JSONObject().put("sender_id", uid).put("receiver_id", to).put("status", "Pending"));
                return ok("Connect request sent.");
            }
            case "acknowledge-connect-request":
                for (JSONObject r : requests)
                    if (r.getString("sender_id").equals(f.get("sender_id")) && r.getString("receiver_id").equals(uid)) {
                        r.put("status", f.getOrDefault("status", "Accepted"));
                        return ok("Request " + r.getString("status") + ".");
                    }
                return fail("Connect request not found.");
            case "get-diabuddy-connection-request": {
                JSONArray received = new JSONArray(), sent = new JSONArray();
                for (JSONObject r : requests) {
                    if (r.getString("receiver_id").equals(uid))
                        received.put(buddy(uid, r.getString("sender_id"), f).put("status", r.getString("status")));
                    if (r.getString("sender_id").equals(uid))
                        sent.put(buddy(uid, r.getString("receiver_id"), f).put("status", r.getString("status")));
                }
                return ok("OK").put("received_request", received).put("sent_request", sent);
            }
            case "report-diabuddy-user":
                reports.add(new JSONObject(f).put("reported_by", uid));
                return ok("The user has been reported.");
            case "send-factory-data":
                factory.put(f.getOrDefault("serial_id", ""), new JSONObject(f).put("user_id", uid));
                return ok("ADDED");
            case "send-battery-calibration-data": {
                JSONArray sent = new JSONArray(f.getOrDefault("battery_calibration", "[]"));
                for (int i = 0; i < sent.length(); i++) calibrations.computeIfAbsent(uid, k -> new ArrayList<>()).add(sent.getJSONObject(i));
                return ok("ADDED");
            }
            case "save-events": {
                Map<String, JSONObject> mine = events.computeIfAbsent(uid, k -> new LinkedHashMap<>());
                JSONObject e = mine.get(f.getOrDefault("event_id", ""));
                if (e == null) mine.put(f.getOrDefault("event_id", ""), e = new JSONObject().put("id", String.valueOf(nextId++)));
                for (Map.Entry<String, String> kv : f.entrySet())
                    if (!kv.getKey().matches("token|hashkey")) e.put(kv.getKey(), kv.getValue());
                return ok("Event saved.");
            }
            case "get-events": {
                JSONArray data = new JSONArray();
                for (JSONObject e : events.getOrDefault(uid, new HashMap<>()).values()) {
                    long t = num(e.optString("start_time"), 0);
                    if (t >= num(f.get("start_date"), 0) && t <= num(f.get("end_date"), Long.MAX_VALUE)) data.put(e);
                }
                return ok("OK").put("data", data);
            }
        }
        return null;
    }

    private JSONObject profile(JSONObject u) throws Exception {
        JSONObject p = new JSONObject(u.toString()).put("success", true);
        p.remove("password");
        return p;
    }

    private JSONObject invitation(String uid, String email) throws Exception {
        for (JSONObject inv : invitations)
            if (inv.getString("patient_id").equals(uid) && inv.getString("receiver_user_email").equalsIgnoreCase(String.valueOf(email)))
                return inv;
        return null;
    }

    private boolean nickFree(String uid, String nick) {
        for (Map.Entry<String, JSONObject> b : buddies.entrySet())
            if (!b.getKey().equals(uid) && b.getValue().optString("nick_name").equalsIgnoreCase(nick)) return false;
        return true;
    }

    /** Connection status between two users ("" when neither asked the other). */
    private String status(String a, String b) throws Exception {
        for (JSONObject r : requests)
            if ((r.getString("sender_id").equals(a) && r.getString("receiver_id").equals(b))
                    || (r.getString("sender_id").equals(b) && r.getString("receiver_id").equals(a)))
                return r.getString("status");
        return "";
    }

    /** A copy of other's DiaBuddy profile with its distance in miles from the latitude/longitude in f. */
    private JSONObject buddy(String uid, String other, Map<String, String> f) throws Exception {
        JSONObject b = buddies.containsKey(other) ? new JSONObject(buddies.get(other).toString())
                : new JSONObject().put("patient_id", other).put("nick_name", "").put("details_json", new JSONObject());
        double d = miles(f, b);
        return b.put("distance", Double.isNaN(d) ? "0" : String.valueOf(d));
    }

    private static double miles(Map<String, String> f, JSONObject b) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(f.get("latitude"))), lo1 = Math.toRadians(Double.parseDouble(f.get("longitude")));
            double la2 = Math.toRadians(b.getDouble("latitude")), lo2 = Math.toRadians(b.getDouble("longitude"));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            return 2 * 3958.8 * Math.asin(Math.sqrt(h));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("success", true).put("msg", msg);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("success", false).put("msg", msg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static long num(String s, long dflt) {
        try {
            return (long) Double.parseDouble(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return f;
    }

    private static String sha1(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("iso-8859-1"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
