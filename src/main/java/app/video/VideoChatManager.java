/*
 * Keeps one shared Socket.IO connection for video calls and turns server events into
 * property-change notifications. connect() builds a websocket socket and attaches its handlers
 * once per socket. On each connect event it emits device-register with userId, authToken and
 * isProvider, so those setters must be called first. A successful registration reply sets the
 * registered flag, which the video senders need along with a live connection. Listeners hear
 * eventMessage, videoStatusCode and text-message changes. pauseVideo/resumeVideo track foreground
 * state, which decides whether a disconnect ends the video.
 */
package app.video;

import com.velrilin.docvilla.common.video.VideoState;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import app.user.UserType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatManager {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private static VideoChatManager instance;
    public boolean videoStarted;
    /**
     * Sent to the server as a reconnect flag. It is set by a ping timeout or pauseVideo while
     * connectionState is not CLOSED. A foreground disconnect clears it, and so does a successful
     * registration or reconnection reply while in the foreground.
     */
    private boolean reconnecting = false;
    private boolean appInForeground = false;
    // credentials
    private String userId = "";
    private String authToken = "";
    private String sessionId = "";
    private boolean isProvider = false;

    /**
     * True only after a success reply to registration or reconnection; sendVideoRegister,
     * sendVideoMessage, sendVideoMute, setVideoHidden and sendVideoBye emit nothing without it.
     */
    private boolean registered = false;
    private Socket socket = null;
    private String serverUrl = "";
    /**
     * Last scode from a video-status event; it starts at UNINITIALIZED (-1), so the first reported
     * code differs from it.
     */
    private int statusCode = VideoResultCode.UNINITIALIZED.getCode();
    public VideoState connectionState = VideoState.CLOSED;
    private JSONObject eventMessage = null;
    private JSONObject textMessage = null;

    public static VideoChatManager getInstance() {
        if (instance == null) {
            instance = new VideoChatManager();
        }
        return instance;
    }

    public void cancelRinging() {
        if (socket != null && socket.connected()) {
            socket.emit("cancel-ringing-notification");
        }
    }

    public void addEventMessageListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener("eventMessage", listener);
    }

    public void setAuthToken(String token) {
        authToken = token;
    }

    public void connect(String url, final String email) {
        // An already connected socket is kept, even when url names a different server.
        if (socket != null && socket.connected()) {
            return;
        }

        // A new socket is built only when none exists or the URL differs, ignoring case; otherwise
        // the existing socket is just connected again below, so handlers are never added twice to
        // one socket.
        if (socket == null || !serverUrl.equalsIgnoreCase(url)) {
            if (socket != null) {
                socket.disconnect();
                socket = null;
                registered = false;
            }

            try {
                URI uri = new URI(url);
                IO.Options options = new IO.Options();
                options.transports = new String[]{"websocket"};

                options.hostname = uri.getHost();
                options.secure = true;
                options.forceNew = true;

                // Only the host of url is used: the socket targets https on that host, dropping
                // any scheme, port or path, and forceNew keeps it from sharing a manager with
                // earlier sockets.
                socket = IO.socket(new URI("https://" +uri.getHost()), options);
                serverUrl = url;

            } catch (Exception ex) {
                // A malformed url leaves socket null and serverUrl unchanged, and nothing
                // connects.
                return;
            }

            // Fires on every connection, automatic reconnects included, and reads the credential
            // fields then, so setter changes made after connect() apply to later registrations.
            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject data = new JSONObject();
                            data.put("id", userId)
                                .put("auth", authToken)
                                .put("isd", (isProvider) ? 1 : 0)
                                .put("isw", 0)
                                .put("_isReconnectingToVideo", (reconnecting) ? 1 : 0)
                                .put("appForeground", (appInForeground) ? 1 : 0)
                                .put("email", email)
                                .put("recreatePCOnFail", 1);
                        // only send the sid for patients
                        if(!isProvider)
                            data.put("sid", sessionId);
                        socket.emit("device-register", data);
                    } catch (JSONException ignore) {
                        registered = false;
                    }
                }
            });

            socket.on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                }
            });

            socket.on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // A ping timeout while connectionState is not CLOSED marks the next
                    // registration as a reconnect; args[0] holds the disconnect reason.
                    if (args.length > 0) {
                        if ("ping timeout".equalsIgnoreCase(args[0].toString())) {
                            if (connectionState != VideoState.CLOSED) {
                                reconnecting = true;
                            }
                        }
                    }

                    // In the foreground a disconnect ends the call: flags reset and listeners get
                    // a synthesized video-ended event. In the background both flags stay, so the
                    // next connect registers as a reconnect.
                    if (appInForeground) {
                        registered = false;
                        reconnecting = false;
                        notifyVideoEnded();
                    }
                }
            });

            socket.on("registered", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Reset first so a reply without payload or with a non-success scode leaves
                    // the device unregistered; a missing scode falls back to GENERIC (1001), a
                    // failure.
                    registered = false;

                    if(args.length > 0) {
                        JSONObject data = (JSONObject) args[0];
                        if(data.optInt("scode", VideoResultCode.GENERIC.getCode()) == VideoResultCode.SUCCESS.getCode()) {
                            registered = true;

                            if (appInForeground) {
                                reconnecting = false;
                            }
                        }
                    }
                }
            });

            socket.on("reconnection-success", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Unlike the registered handler, registered is not reset first, so a failed
                    // reconnection reply leaves the flag as it was.
                    if(args.length > 0) {
                        JSONObject data = (JSONObject) args[0];
                        if(data.optInt("scode", VideoResultCode.GENERIC.getCode()) == VideoResultCode.SUCCESS.getCode()) {
                            registered = true;

                            if (appInForeground) {
                                reconnecting = false;
                            }
                        }
                    }
                }
            });

            socket.on("video-status", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if(args.length > 0) {
                        JSONObject data = (JSONObject) args[0];
                        int code = data.optInt("scode", VideoResultCode.GENERIC.getCode());
                        int oldVal = statusCode;
                        statusCode = code;
                        // videoStarted changes only for VIDEO_INITIATOR_REGISTERED (true) and
                        // VIDEO_SECOND_PEER_REGISTERED (false); other codes leave it alone.
                        if(statusCode != VideoResultCode.SUCCESS.getCode()) {
                            if (statusCode == VideoResultCode.VIDEO_INITIATOR_REGISTERED.getCode()) {
                                videoStarted = true;
                            } else if (statusCode == VideoResultCode.VIDEO_SECOND_PEER_REGISTERED.getCode()){
                                videoStarted = false;
                            }
                        }

                        // firePropertyChange drops equal values, so a repeated code such as 1007
                        // after 1007 reaches no listener.
                        changeSupport.firePropertyChange("videoStatusCode", oldVal, statusCode);
                    }
                }
            });

            socket.on("video-msg-status", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if(args.length > 0) {
                        JSONObject data = (JSONObject) args[0];
                        int code = data.optInt("scode", VideoResultCode.GENERIC.getCode());
                    }
                }
            });

            socket.on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        // Only the nested msg object is published; a payload without msg throws
                        // JSONException and is dropped.
                        JSONObject msg = (JSONObject) args[0];
                        try {
                            JSONObject oldEventMsg = eventMessage;
                            eventMessage = msg.getJSONObject("msg");
                            changeSupport.firePropertyChange("eventMessage", oldEventMsg, eventMessage);
                        } catch (JSONException ignore) {

                        }
                    }
                }
            });



            socket.on("text-message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        JSONObject msg = (JSONObject) args[0];
                            JSONObject oldTextMsg = textMessage;
                            // Unlike message, the whole payload is stored and published.
                            textMessage = msg;
                            changeSupport.firePropertyChange("text-message", oldTextMsg, textMessage);
                    }
                }
            });
        }

        socket.connect();

    }

    public void sendVideoBye(JSONObject ob) {
        if(registered && socket != null && socket.connected()) {
            socket.emit("video-bye", ob);
            // The flag clears only when the bye is actually emitted; unregistered or disconnected,
            // nothing is sent and it stays.
            videoStarted = false;
        }
    }

    public void setProvider(boolean value) {
        isProvider = value;
    }

    public void pauseVideo() {
        // The pause is sent whenever a socket exists, even if unregistered or not connected.
        if (connectionState != VideoState.CLOSED) {
            reconnecting = true;
        }
        appInForeground = false;
        if (socket != null) {
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("videoPaused", 1)
                        .put("appForeground", 0);
                socket.emit("video-paused", eventData);
            } catch (JSONException e) {

            }
        }
    }

    public void addTextMessageListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener("text-message", listener);
    }

    public void setUserId(String value) {
        userId = value;
    }

    public void sendVideoRegister(JSONObject ob) {
        if(registered && socket != null && socket.connected()) {
            socket.emit("video-register", ob);
        }
    }

    public void setVideoHidden(boolean hidden) {
        if(registered && socket != null && socket.connected()) {
            JSONObject ob = new JSONObject();
            try {
                ob.put("hideVideo", (hidden) ? 1 :0);
                socket.emit("video-hide", ob);
            } catch (Exception ex) {

            }
        }
    }

    public void resumeVideo() {
        // reconnecting stays set; a later successful registration or reconnection reply clears it
        // now that appInForeground is true.
        appInForeground = true;
        if (socket != null) {
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("videoPaused", 0)
                        .put("appForeground", 1);
                socket.emit("video-paused", eventData);
            } catch (JSONException ignore) {

            }
        }
    }

    public void addVideoStatusListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener("videoStatusCode", listener);
    }

    /**
     * Re-sends current credentials on a connected socket without requiring registration; unlike
     * device-register, sid goes out for providers too.
     */
    public void updateSocketData(String email) {
        if(socket != null && socket.connected()) {
            JSONObject ob = new JSONObject();
            try {
                ob.put("id", userId);
                ob.put("sid", sessionId);
                ob.put("auth", authToken);
                ob.put("isd", (isProvider) ? 1 : 0);
                ob.put("event", "changeUser");
                ob.put("isw", 0);
                ob.put("email", email);
                ob.put("isReconnectingToVideo", (reconnecting) ? 1 : 0);
                ob.put("appForeground", (appInForeground) ? 1 : 0);
                ob.put("recreatePCOnFail", 1);
                socket.emit("update-socket-data", ob);
            } catch (JSONException ex) {

            }
        }
    }

    public void sendVideoMessage(JSONObject ob) {
        if(registered && socket != null && socket.connected()) {
            socket.emit("video-message", ob);
        }
    }

    public void notifyVideoEnded() {
        try {
            JSONObject oldEventMsg = eventMessage;
            // A fresh object, with src from the provider flag, reaches eventMessage listeners
            // through the same channel as server messages.
            eventMessage = new JSONObject();

            eventMessage.put("type", "teledoc-video-ended")
                    .put("src", (isProvider) ? UserType.PROVIDER.getCode() : UserType.PATIENT.getCode());
            changeSupport.firePropertyChange("eventMessage", oldEventMsg, eventMessage);
        } catch (Exception ex) {

        }
    }

    public void removeEventMessageListener(PropertyChangeListener listener) {
        if(changeSupport.hasListeners("eventMessage"))
            changeSupport.removePropertyChangeListener("eventMessage", listener);
    }

    public void sendVideoMute(JSONObject ob) {
        if(registered && socket != null && socket.connected()) {
            socket.emit("video-mute", ob);
        }
    }

    public void removeVideoStatusListener(PropertyChangeListener listener) {
        if(changeSupport.hasListeners("videoStatusCode"))
            changeSupport.removePropertyChangeListener("videoStatusCode", listener);
    }
}
