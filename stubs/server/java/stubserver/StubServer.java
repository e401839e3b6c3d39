// Stand-in for the doctor and patient services (HTTP on localhost:8089) and, through VideoSocket, the socket server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * One in-process server over the data of seed.json. start() starts it once per class loader;
 * every reply is computed from the stored data and the request, and changes are kept.
 */
public class StubServer {
    private static final int SESSIONS_PAGE = 3, THREADS_PAGE = 5, MESSAGES_PAGE = 10;
    // clinicalType (the tapped category index) -> list of ClinicalInformation
    private static final String[] CLINICAL_KINDS = {"medications", "allergies", "conditions",
            "immunizations", "procedures", "labResults", "vitalSigns"};
    private static StubServer instance;

    private final Gson gson = new Gson();
    private final JsonObject seed;
    private final Map<String, JsonObject> doctors = new LinkedHashMap<>();
    private final Map<String, JsonObject> patients = new LinkedHashMap<>();
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private final Map<String, JsonObject> threads = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();      // auth token -> user id
    private final Map<String, String[]> logins = new HashMap<>();    // login token -> {doctor id, code}
    private final Map<String, String> codes = new HashMap<>();       // user name -> latest code
    private final Map<String, String> deviceTokens = new HashMap<>(); // user id -> push token of the latest heartbeat
    private final Random random = new Random();
    private int nextId = 9001;
    private VideoSocket socket;

    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            StubServer server = new StubServer();
            server.socket = new VideoSocket(server);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newFixedThreadPool(4));
            http.start();
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("[stub server] http://localhost:8089/ and socket.io on https://127.0.0.1:443");
    }

    private StubServer() {
        seed = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("doctors")) doctors.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            patients.put(str(p, "id"), p);
            if (p.has("authToken")) tokens.put(str(p, "authToken"), str(p, "id"));
        }
        String doctorId = doctors.keySet().iterator().next(); // the seed's sessions all belong to its one doctor
        for (JsonElement e : seed.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            long appt = time(str(s, "appt"));
            s.addProperty("doctorId", doctorId);
            s.addProperty("apptStartTime", appt);
            s.addProperty("createTime", appt - 3L * 24 * 3600 * 1000);
            if (!s.has("historyStatus")) s.addProperty("historyStatus", 0);
            if (!s.has("imageIDs")) s.add("imageIDs", new JsonArray());
            for (JsonElement id : s.getAsJsonArray("imageIDs")) images.put(id.getAsString(), png(id.getAsString()));
            JsonArray documents = new JsonArray();
            if (s.has("documents")) for (JsonElement d : s.getAsJsonArray("documents")) {
                JsonObject doc = d.getAsJsonObject();
                images.put(str(doc, "documentID"), png(str(doc, "documentID")));
                documents.add(document(str(doc, "documentID"), time(str(doc, "createdOn")),
                        str(doc, "description"), str(doc, "remoteFileName")));
            }
            s.add("documents", documents);
            sessions.put(str(s, "id"), s);
        }
        // Messages are generated from each thread's lines, alternating patient and doctor, an hour apart.
        for (JsonElement e : seed.getAsJsonArray("threads")) {
            JsonObject t = e.getAsJsonObject();
            JsonArray lines = t.getAsJsonArray("lines"), members = t.getAsJsonArray("members");
            int count = t.get("count").getAsInt();
            long last = time(str(t, "last"));
            JsonArray messages = new JsonArray();
            for (int i = 0; i < count; i++) {
                int line = i % lines.size();
                messages.add(message(str(t, "threadID") + "-" + (i + 1), members.get(line % 2 == 0 ? 1 : 0).getAsString(),
                        lines.get(line).getAsString(), last - (count - 1 - i) * 3600_000L));
            }
            t.add("messages", messages);
            threads.put(str(t, "threadID"), t);
        }
    }

    // ---- accessors for tests ----

    /** The security code of the latest sign-in of userName (also printed to System.out). */
    public synchronized String securityCode(String userName) {
        return codes.get(userName);
    }

    public synchronized int caseStatus(String sessionId) {
        return sessions.get(sessionId).get("caseStatus").getAsInt();
    }

    /** The stored session record as JSON text (caseStatus, notes, historyStatus, documents...). */
    public synchronized String sessionJson(String sessionId) {
        return gson.toJson(sessions.get(sessionId));
    }

    /** The texts of a thread's messages, oldest first. */
    public synchronized List<String> messages(String threadId) {
        List<String> texts = new ArrayList<>();
        for (JsonElement m : threads.get(threadId).getAsJsonArray("messages")) texts.add(str(m.getAsJsonObject(), "message"));
        return texts;
    }

    public synchronized int currentRole(String userName) {
        return doctorByName(userName).get("currentRole").getAsInt();
    }

    /** The push token that userName's latest heartbeat sent. */
    public synchronized String deviceToken(String userName) {
        return deviceTokens.get(str(doctorByName(userName), "id"));
    }

    /** Forgets every auth token of userName, so its next call (e.g. a heartbeat) is refused. */
    public synchronized void expireTokens(String userName) {
        tokens.values().removeIf(str(doctorByName(userName), "id")::equals);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object reply;
            if (path.startsWith("/doctor/downloadConsultDocument/") && ex.getRequestMethod().equals("GET")) {
                reply = image(path.substring(path.lastIndexOf('/') + 1));
            } else if (path.startsWith("/doctor/")) {
                reply = call(path.substring("/doctor/".length()), JsonParser.parseString(request).getAsJsonObject());
            } else if (path.equals("/patient/getStatesForCountry")) {
                reply = seed.getAsJsonObject("states");
            } else if (path.startsWith("/pages/") && seed.getAsJsonObject("pages").has(path.substring(7))) {
                reply = str(seed.getAsJsonObject("pages"), path.substring(7));
                type = "text/html; charset=utf-8";
            } else {
                reply = null;
            }
            if (reply == null) {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = "image/png";
            } else if (reply instanceof String) {
                body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            } else {
                body = gson.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            body = gson.toJson(error(1, "Bad request: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private synchronized byte[] image(String id) {
        return images.get(id);
    }

    /** Answers one doctor-service method; a byte[] reply is image bytes. */
    private synchronized Object call(String method, JsonObject req) {
        if (method.equals("validateLogin")) return validateLogin(req);
        if (method.equals("verifySecondFactorAuth")) return verifySecondFactorAuth(req);
        String user = tokens.get(str(req, "aToken"));
        if (user == null) return error(10, "Your session has expired. Please sign in again.");
        switch (method) {
            case "performHeartBeat":
                deviceTokens.put(user, str(req, "deviceToken"));
                return ok();
            case "getActiveEncounters": return encounters(user, req, true);
            case "getCompletedEncounters": return encounters(user, req, false);
            case "getSessionDetails": return sessionDetails(user, str(req, "id"));
            case "acceptSession": return changeStatus(user, req, 1);
            case "declineSession": return changeStatus(user, req, 21);
            case "requestForPatientSessionHistory": return requestHistory(user, req);
            case "getSessionHistoryHealthInfo": return history(user, req, false);
            case "getSessionHistoryClinicInfo": return history(user, req, true);
            case "getSessionVideoAuthorization": return videoAuthorization(user, req);
            case "getChatMessagesSummary": return chatSummary(user, req);
            case "getChatMessagesDetails": return chatDetails(user, req);
            case "addChatMessage": return addChatMessage(user, req);
            case "getRolesMapping": return roles(user);
            case "changeCurrentRole": return changeRole(user, req);
            case "changePassword": return changePassword(user, req);
            case "getConsultDocumentsList": return documents(user, str(req, "sessionID"));
            case "addConsultDocument": return addDocument(user, req);
            case "downloadConsultDocument": return download(user, req);
            default: return error(1, "Unknown method " + method);
        }
    }

    private JsonObject validateLogin(JsonObject req) {
        JsonObject doctor = doctorByName(str(req, "username"));
        if (doctor == null || !str(doctor, "password").equals(str(req, "password")))
            return error(2, "Invalid user name or password.");
        String loginToken = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1_000_000));
        logins.put(loginToken, new String[]{str(doctor, "id"), code});
        codes.put(str(doctor, "userName"), code);
        System.out.println("[stub server] security code for " + str(doctor, "userName") + ": " + code);
        JsonObject reply = ok();
        reply.addProperty("loginToken", loginToken);
        reply.add("maxAttachmentSize", seed.get("maxAttachmentSize"));
        return reply;
    }

    private JsonObject verifySecondFactorAuth(JsonObject req) {
        String[] login = logins.get(str(req, "loginToken"));
        if (login == null || !login[1].equals(str(req, "otp"))) return error(3, "Invalid security code.");
        logins.remove(str(req, "loginToken"));
        JsonObject doctor = doctors.get(login[0]);
        String authToken = UUID.randomUUID().toString();
        tokens.put(authToken, login[0]);
        JsonObject info = new JsonObject();
        info.addProperty("id", login[0]);
        info.add("currentRole", doctor.get("currentRole"));
        info.add("firstName", doctor.get("firstName"));
        info.add("lastName", doctor.get("lastName"));
        JsonObject reply = ok();
        reply.addProperty("authToken", authToken);
        reply.add("webSocketURL", seed.get("socketUrl"));
        reply.add("webSocketPostServerURL", seed.get("socketUrl"));
        reply.add("info", info);
        return reply;
    }

    private JsonObject encounters(String user, JsonObject req, boolean active) {
        long start = num(req, "specificStartDateEpochMs"), end = num(req, "specificEndDateEpochMs");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : sessions.values()) {
            int status = s.get("caseStatus").getAsInt();
            long appt = s.get("apptStartTime").getAsLong();
            if (user.equals(str(s, "doctorId")) && (status == 0 || status == 1) == active
                    && num(s, "isInPerson") == num(req, "isInPerson") && appt >= start && (end == 0 || appt <= end))
                found.add(s);
        }
        found.sort(Comparator.comparingLong(s -> s.get("apptStartTime").getAsLong()));
        List<JsonElement> summaries = new ArrayList<>();
        for (JsonObject s : found) {
            JsonObject doctor = doctors.get(str(s, "doctorId"));
            JsonObject patient = patients.get(str(s, "patientId")).getAsJsonObject("info");
            JsonObject details = new JsonObject();
            details.add("doctorFirstName", doctor.get("firstName"));
            details.add("doctorLastName", doctor.get("lastName"));
            details.add("ccmpStr", s.get("ccmpStr"));
            details.add("patientFirstName", patient.get("fName"));
            details.add("patientLastName", patient.get("lName"));
            JsonObject summary = new JsonObject();
            summary.add("id", s.get("id"));
            summary.add("caseStatus", s.get("caseStatus"));
            summary.add("apptStartTime", s.get("apptStartTime"));
            summary.add("createTime", s.get("createTime"));
            summary.add("isInPerson", s.get("isInPerson"));
            summary.add("details", details);
            summaries.add(summary);
        }
        return page(summaries, req, SESSIONS_PAGE, "sessionList");
    }

    private JsonObject sessionDetails(String user, String sessionId) {
        JsonObject s = session(user, sessionId);
        if (s == null) return error(15, "Session not found.");
        JsonObject patient = patients.get(str(s, "patientId"));
        JsonObject info = patient.getAsJsonObject("intake").deepCopy();
        info.add("ccmpStr", s.get("ccmpStr"));
        info.add("probd", s.get("probd"));
        info.add("isInPerson", s.get("isInPerson"));
        info.add("patientInfo", patient.get("info"));
        JsonObject reply = ok();
        reply.add("sessionId", s.get("id"));
        reply.add("patientId", s.get("patientId"));
        reply.add("apptService", byId(seed.getAsJsonArray("services"), str(s, "service")));
        reply.add("session", info);
        reply.add("pharmacyInfo", patient.get("pharmacy"));
        reply.add("notes", s.get("notes"));
        reply.add("createdOn", s.get("createTime"));
        reply.add("location", byId(seed.getAsJsonArray("locations"), str(s, "location")));
        reply.add("caseStatus", s.get("caseStatus"));
        reply.add("appointmentStartTime", s.get("apptStartTime"));
        reply.add("imageIDs", s.get("imageIDs"));
        reply.add("insuranceInfo", patient.get("insurance"));
        reply.add("patientSessionHistoryRequestStatus", s.get("historyStatus"));
        return reply;
    }

    /** Accept (to 1) or decline (to 21, keeping the reason as notes) a pending session. */
    private JsonObject changeStatus(String user, JsonObject req, int status) {
        JsonObject s = session(user, str(req, "sessionID"));
        if (s == null || !user.equals(str(s, "doctorId"))) return error(15, "Session not found.");
        if (num(s, "caseStatus") != 0) return error(14, "Only a pending session can be accepted or declined.");
        s.addProperty("caseStatus", status);
        if (status == 21) s.add("notes", req.get("notes"));
        return ok();
    }

    private JsonObject requestHistory(String user, JsonObject req) {
        JsonObject s = session(user, str(req, "sessionID"));
        if (s == null) return error(15, "Session not found.");
        long status = num(s, "historyStatus");
        if (status != 0 && status != 11) return error(13, "The session history was already requested.");
        s.addProperty("historyStatus", 1);
        return ok();
    }

    /** Health info, or the clinical list of the requested clinicalType, once the patient shared the history (21 / 31). */
    private JsonObject history(String user, JsonObject req, boolean clinical) {
        JsonObject s = session(user, str(req, "sessionID"));
        if (s == null) return error(15, "Session not found.");
        long status = num(s, "historyStatus");
        if (status != 21 && status != 31) return error(12, "The patient has not shared the session history.");
        JsonObject patient = patients.get(str(s, "patientId"));
        JsonObject reply = ok();
        if (!clinical) {
            reply.add("info", patient.get("health"));
        } else {
            int type = (int) num(req, "clinicalType");
            if (type < 0 || type >= CLINICAL_KINDS.length) return error(16, "Unknown clinical type.");
            JsonObject info = new JsonObject();
            if (patient.has("clinical")) info.add(CLINICAL_KINDS[type], patient.getAsJsonObject("clinical").get(CLINICAL_KINDS[type]));
            reply.add("info", info);
        }
        return reply;
    }

    private JsonObject videoAuthorization(String user, JsonObject req) {
        JsonObject s = session(user, str(req, "sessionID"));
        if (s == null) return error(15, "Session not found.");
        if (num(s, "caseStatus") != 1 || num(s, "isInPerson") != 0)
            return error(17, "Video is available only for accepted video sessions.");
        JsonObject reply = ok();
        reply.addProperty("videoToken", UUID.randomUUID().toString());
        reply.add("videoICEServerList", seed.get("iceServers"));
        return reply;
    }

    private JsonObject chatSummary(String user, JsonObject req) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : threads.values()) if (other(t, user) != null) mine.add(t);
        mine.sort(Comparator.comparingLong((JsonObject t) -> lastMessage(t).get("time").getAsLong()).reversed());
        List<JsonElement> summaries = new ArrayList<>();
        for (JsonObject t : mine) {
            String other = other(t, user);
            JsonObject last = lastMessage(t);
            JsonObject summary = new JsonObject();
            summary.addProperty("isProvider", doctors.containsKey(other) ? 1 : 0);
            summary.addProperty("recipientID", other);
            summary.addProperty("recipientName", name(other));
            summary.add("excerpt", last.get("message"));
            summary.add("receivedOn", last.get("time"));
            summary.addProperty("isUnread", user.equals(str(last, "senderID")) ? 0 : 1);
            summary.add("threadID", t.get("threadID"));
            summaries.add(summary);
        }
        return page(summaries, req, THREADS_PAGE, "summaryList");
    }

    /**
     * A page of the thread with recipientID, newest message first. The paging state is the count of
     * older messages still to send, counted from the oldest, so new messages don't shift it.
     */
    private JsonObject chatDetails(String user, JsonObject req) {
        JsonObject t = thread(user, str(req, "recipientID"));
        JsonArray messages = t != null ? t.getAsJsonArray("messages") : new JsonArray();
        String state = str(req, "pagingStateInfo");
        int to = state == null || state.isEmpty() ? messages.size() : Math.min(messages.size(), Integer.parseInt(state));
        int from = Math.max(0, to - MESSAGES_PAGE);
        JsonArray list = new JsonArray();
        for (int i = to - 1; i >= from; i--) {
            JsonObject m = messages.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("msgID", m.get("msgID"));
            item.addProperty("sentByRequester", user.equals(str(m, "senderID")) ? 1 : 0);
            item.add("message", m.get("message"));
            list.add(item);
        }
        JsonObject reply = ok();
        reply.add("messageList", list);
        reply.addProperty("pagingStateInfo", from > 0 ? String.valueOf(from) : "");
        return reply;
    }

    private JsonObject addChatMessage(String user, JsonObject req) {
        String recipient = str(req, "recipientID"), text = str(req, "message");
        if (name(recipient) == null || recipient.equals(user)) return error(18, "Unknown recipient.");
        if (text == null || text.trim().isEmpty()) return error(19, "The message is empty.");
        JsonObject t = thread(user, recipient);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("threadID", "T" + nextId++);
            JsonArray members = new JsonArray();
            members.add(user);
            members.add(recipient);
            t.add("members", members);
            t.add("messages", new JsonArray());
            threads.put(str(t, "threadID"), t);
        }
        String msgId = str(t, "threadID") + "-" + (t.getAsJsonArray("messages").size() + 1);
        // after the thread's last message, which the seed's move to this year may put ahead of now
        long time = t.getAsJsonArray("messages").size() == 0 ? System.currentTimeMillis()
                : Math.max(System.currentTimeMillis(), lastMessage(t).get("time").getAsLong() + 60_000);
        t.getAsJsonArray("messages").add(message(msgId, user, text, time));
        socket.textMessage(recipient, user, text);
        JsonObject reply = ok();
        reply.addProperty("value", msgId);
        return reply;
    }

    private JsonObject roles(String user) {
        JsonObject doctor = doctors.get(user);
        if (doctor == null) return error(20, "Only providers have roles.");
        JsonObject reply = ok();
        reply.add("rolesList", doctor.get("roles"));
        return reply;
    }

    private JsonObject changeRole(String user, JsonObject req) {
        JsonObject doctor = doctors.get(user);
        if (doctor == null) return error(20, "Only providers have roles.");
        long role = num(req, "roleID");
        String place = str(req, "placeID");
        JsonObject mapping = null;
        for (JsonElement e : doctor.getAsJsonArray("roles")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "role") == role && str(m, "placeID").equalsIgnoreCase(place)) mapping = m;
        }
        if (mapping == null) return error(42, "No such role mapping.");
        if (num(doctor, "currentRole") == role && str(doctor, "currentPlaceID").equalsIgnoreCase(place))
            return error(41, "You are already in this role.");
        doctor.addProperty("currentRole", role);
        doctor.addProperty("currentPlaceID", place);
        // The new token is issued next to the old one, which stays valid.
        String newToken = UUID.randomUUID().toString();
        tokens.put(newToken, user);
        JsonObject reply = ok();
        reply.addProperty("newAuthToken", newToken);
        return reply;
    }

    /** The request carries only the new password (the token identifies the user); it is needed from the next sign-in. */
    private JsonObject changePassword(String user, JsonObject req) {
        JsonObject doctor = doctors.get(user);
        String password = str(req, "password");
        if (doctor == null) return error(20, "Only providers have passwords.");
        if (password == null || password.isEmpty()) return error(21, "Please enter a new password.");
        doctor.addProperty("password", password);
        return ok();
    }

    private JsonObject documents(String user, String sessionId) {
        JsonObject s = session(user, sessionId);
        if (s == null) return error(15, "Session not found.");
        JsonObject reply = ok();
        reply.add("documentList", s.getAsJsonArray("documents").deepCopy());
        reply.addProperty("pagingStateInfo", "");
        return reply;
    }

    /** The request names only the session and a category: the new document gets a generated image. */
    private JsonObject addDocument(String user, JsonObject req) {
        JsonObject s = session(user, str(req, "encounterID"));
        if (s == null) return error(15, "Session not found.");
        String id = "DOC" + nextId++;
        images.put(id, png(id));
        s.getAsJsonArray("documents").add(document(id, System.currentTimeMillis(),
                "Consult document, category " + num(req, "category"), id.toLowerCase() + ".png"));
        return documents(user, str(s, "id"));
    }

    private Object download(String user, JsonObject req) {
        JsonObject s = session(user, str(req, "sessionID"));
        String fileId = str(req, "fileID");
        if (s == null) return error(15, "Session not found.");
        boolean own = s.getAsJsonArray("imageIDs").contains(req.get("fileID"));
        for (JsonElement d : s.getAsJsonArray("documents")) own |= fileId.equals(str(d.getAsJsonObject(), "documentID"));
        return own ? images.get(fileId) : error(22, "Document not found.");
    }

    // ---- used by VideoSocket (under this object's lock) ----

    synchronized String userForToken(String token) {
        return tokens.get(token);
    }

    synchronized boolean isParty(String user, String sessionId) {
        return session(user, sessionId) != null;
    }

    // ---- helpers ----

    /** The session if user is its doctor or its patient, else null. */
    private JsonObject session(String user, String sessionId) {
        JsonObject s = sessionId == null ? null : sessions.get(sessionId);
        return s != null && (user.equals(str(s, "doctorId")) || user.equals(str(s, "patientId"))) ? s : null;
    }

    private JsonObject thread(String user, String other) {
        for (JsonObject t : threads.values()) if (other != null && other.equals(other(t, user))) return t;
        return null;
    }

    /** The member of t who is not user, or null when user is not a member. */
    private static String other(JsonObject t, String user) {
        JsonArray members = t.getAsJsonArray("members");
        String a = members.get(0).getAsString(), b = members.get(1).getAsString();
        return user.equals(a) ? b : user.equals(b) ? a : null;
    }

    private static JsonObject lastMessage(JsonObject t) {
        JsonArray messages = t.getAsJsonArray("messages");
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    private String name(String userId) {
        if (doctors.containsKey(userId)) return str(doctors.get(userId), "firstName") + " " + str(doctors.get(userId), "lastName");
        if (patients.containsKey(userId)) {
            JsonObject info = patients.get(userId).getAsJsonObject("info");
            return str(info, "fName") + " " + str(info, "lName");
        }
        return null;
    }

    private JsonObject doctorByName(String userName) {
        for (JsonObject d : doctors.values()) if (str(d, "userName").equals(userName)) return d;
        return null;
    }

    private static JsonObject page(List<JsonElement> items, JsonObject req, int size, String listName) {
        String state = str(req, "pagingStateInfo");
        int from = Math.min(items.size(), state == null || state.isEmpty() ? 0 : Integer.parseInt(state));
        int to = Math.min(items.size(), from + size);
        JsonArray list = new JsonArray();
        for (JsonElement e : items.subList(from, to)) list.add(e);
        JsonObject reply = ok();
        reply.add(listName, list);
        reply.addProperty("pagingStateInfo", to < items.size() ? String.valueOf(to) : "");
        return reply;
    }

    private static JsonObject byId(JsonArray array, String id) {
        for (JsonElement e : array) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject document(String id, long createdOn, String description, String fileName) {
        JsonObject details = new JsonObject();
        details.addProperty("description", description);
        details.addProperty("remoteFileName", fileName);
        JsonObject doc = new JsonObject();
        doc.addProperty("documentID", id);
        doc.addProperty("createdOn", createdOn);
        doc.add("details", details);
        return doc;
    }

    private static JsonObject message(String id, String sender, String text, long time) {
        JsonObject m = new JsonObject();
        m.addProperty("msgID", id);
        m.addProperty("senderID", sender);
        m.addProperty("message", text);
        m.addProperty("time", time);
        return m;
    }

    /** A small PNG of one solid colour, picked from the id: the golden-ratio step sets neighbouring ids' hues far apart. */
    private static byte[] png(String id) {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(((id.hashCode() & 0xffff) * 0.618034f) % 1f, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Seed dates are ISO local date-times; they are moved to the current year so the app's year filter finds them. */
    private static long time(String iso) {
        return LocalDateTime.parse(iso).withYear(Year.now().getValue()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static JsonObject ok() {
        return error(0, "Success");
    }

    private static JsonObject error(int scode, String sdesc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("scode", scode);
        reply.addProperty("sdesc", sdesc);
        return reply;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }
}
