// Stand-in for the video/chat socket.io server (TLS on 127.0.0.1:443) that VideoChatManager dials.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Clients register with an auth token (device-register), join a session's call (video-register)
 * and reach the other party of that call; all state is guarded by the StubServer's lock.
 */
class VideoSocket {
    private final StubServer server;
    private final SocketIOServer io;
    private final Map<String, List<SocketIOClient>> calls = new HashMap<>();            // session id -> parties
    private final Map<String, Map<String, Map<String, Integer>>> conference = new HashMap<>(); // session id -> status

    VideoSocket(StubServer server) {
        this.server = server;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(443);
        config.setKeyStore(StubServer.class.getResourceAsStream("/localhost.p12"));
        config.setKeyStorePassword("changeit");
        config.setKeyStoreFormat("PKCS12");
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.addEventListener("device-register", Object.class, (client, data, ack) -> register(client, map(data), true));
        io.addEventListener("update-socket-data", Object.class, (client, data, ack) -> register(client, map(data), false));
        io.addEventListener("video-register", Object.class, (client, data, ack) -> videoRegister(client, map(data)));
        io.addEventListener("video-message", Object.class, (client, data, ack) -> relay(client, map(data)));
        io.addEventListener("video-bye", Object.class, (client, data, ack) -> bye(client));
        io.addEventListener("video-mute", Object.class, (client, data, ack) -> status(client, "mutedBy", map(data).get("mute")));
        io.addEventListener("video-hide", Object.class, (client, data, ack) -> status(client, "videoHiddenBy", map(data).get("hideVideo")));
        io.addEventListener("video-paused", Object.class, (client, data, ack) -> status(client, "videoPausedBy", map(data).get("videoPaused")));
        io.addDisconnectListener(this::leave);
        io.start();
    }

    /** Binds the socket to the user of the auth token; device-register answers "registered". */
    private void register(SocketIOClient client, Map<String, Object> data, boolean answer) {
        synchronized (server) {
            String user = server.userForToken(String.valueOf(data.get("auth")));
            if (user != null) {
                client.set("user", user);
                client.set("src", number(data.get("isd")) == 1 ? "doc" : "pa");
            }
            if (answer) client.sendEvent("registered", user != null ? reply(0, "Registered")
                    : reply(1002, "Device not recognized"));
        }
    }

    /**
     * 0 to each accepted party, then 1007 to the first party of a session; once the second joins,
     * 1007 to it (it sends the offer) and 1008 to the first (it waits for the offer).
     */
    private void videoRegister(SocketIOClient client, Map<String, Object> data) {
        synchronized (server) {
            String user = client.get("user"), sessionId = String.valueOf(data.get("sessionid"));
            if (user == null || !server.isParty(user, sessionId)) {
                client.sendEvent("video-status", reply(1003, "Video registration failed"));
                return;
            }
            List<SocketIOClient> parties = calls.computeIfAbsent(sessionId, k -> new ArrayList<>());
            parties.removeIf(c -> user.equals(c.get("user")) || !c.isChannelOpen());
            parties.add(client);
            client.set("call", sessionId);
            client.sendEvent("video-status", reply(0, "Registered for the video call"));
            if (parties.size() == 1) client.sendEvent("video-status", reply(1007, "Waiting for the other party"));
            else for (SocketIOClient c : parties) c.sendEvent("video-status", c.equals(client) ? reply(1007, "The other party is waiting")
                    : reply(1008, "Both parties joined"));
        }
    }

    private void relay(SocketIOClient client, Map<String, Object> payload) {
        synchronized (server) {
            Map<String, Object> msg = new LinkedHashMap<>(payload);
            msg.put("src", client.get("src"));
            for (SocketIOClient c : parties(client)) if (c != client) c.sendEvent("message", wrap(msg));
        }
    }

    private void bye(SocketIOClient client) {
        synchronized (server) {
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("type", "teledoc-video-ended");
            msg.put("src", client.get("src"));
            for (SocketIOClient c : parties(client)) if (c != client) c.sendEvent("message", wrap(msg));
            leave(client);
        }
    }

    /** Records the flag of the sender's side and sends the whole conference status to both parties. */
    private void status(SocketIOClient client, String key, Object value) {
        synchronized (server) {
            String sessionId = client.get("call");
            if (sessionId == null) return;
            Map<String, Map<String, Integer>> state = conference.computeIfAbsent(sessionId, k -> new LinkedHashMap<>());
            for (String k : new String[]{"mutedBy", "videoHiddenBy", "videoPausedBy"}) {
                Map<String, Integer> sides = new LinkedHashMap<>();
                sides.put("pa", 0);
                sides.put("doc", 0);
                state.putIfAbsent(k, sides);
            }
            state.get(key).put(client.get("src"), number(value));
            Map<String, Object> msg = new LinkedHashMap<>(state);
            msg.put("type", "conference-status");
            msg.put("isRecording", 0);
            msg.put("src", client.get("src"));
            for (SocketIOClient c : parties(client)) c.sendEvent("message", wrap(msg));
        }
    }

    private void leave(SocketIOClient client) {
        synchronized (server) {
            String sessionId = client.get("call");
            if (sessionId == null) return;
            client.del("call");
            List<SocketIOClient> parties = calls.get(sessionId);
            parties.remove(client);
            if (parties.isEmpty()) {
                calls.remove(sessionId);
                conference.remove(sessionId);
            }
        }
    }

    /** A stored chat message reaches every socket of its recipient. */
    void textMessage(String recipient, String sender, String text) {
        synchronized (server) {
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("senderID", sender);
            msg.put("msg", text);
            for (SocketIOClient c : io.getAllClients()) if (recipient.equals(c.get("user"))) c.sendEvent("text-message", msg);
        }
    }

    private List<SocketIOClient> parties(SocketIOClient client) {
        String sessionId = client.get("call");
        return sessionId == null ? new ArrayList<>() : new ArrayList<>(calls.get(sessionId));
    }

    private static Map<String, Object> wrap(Map<String, Object> msg) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("msg", msg);
        return event;
    }

    private static Map<String, Object> reply(int scode, String sdesc) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("scode", scode);
        reply.put("sdesc", sdesc);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object data) {
        return data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<>();
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
