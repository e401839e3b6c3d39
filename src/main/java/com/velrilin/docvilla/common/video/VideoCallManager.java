/*
 * A process-wide singleton that runs WebRTC video calls: it owns the peer connection factory, the
 * local camera and microphone tracks, and two peer connections, one to the main counterpart and
 * one to a third user. Signaling messages from VideoChatManager arrive in propertyChange, which
 * uses each message's "src" to pick the connection to act on. PeerObserver and SdpHandler send
 * local descriptions and ICE candidates back out through sendSignal, which stamps the session id
 * and token on each message. Results go to a weakly held VideoCallListener. getInstance builds the
 * factory and must come first, and initCapturer must run before startLocalPreview or
 * createPeerConnection, otherwise no video source exists and connections carry audio only. release
 * tears down connections and capture but keeps the factory and audio track for the next call.
 */
package com.velrilin.docvilla.common.video;

import android.content.Context;
import android.media.MediaPlayer;

import com.velrilin.docvilla.doctor.R;
import app.api.CommonUtils;
import app.user.UserType;
import app.video.VideoChatManager;

import com.velrilin.docvilla.common.models.video.VideoICEServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioProcessingFactory;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class VideoCallManager implements PropertyChangeListener {

    /**
     * Created lazily by getInstance and never cleared, not even by release, so every call in the
     * process shares one manager.
     */
    private static VideoCallManager instance;
    /**
     * Passed to every connection created here, so servers set by setIceServers apply to both the
     * main and the third-user connection.
     */
    public List<PeerConnection.IceServer> iceServers =
            new ArrayList<PeerConnection.IceServer>();
    /**
     * Set from the first video track of a stream in onAddStream, and disposed and nulled when its
     * connection closes or fails, or in release.
     */
    public VideoTrack remoteVideoTrack = null;
    public VideoTrack localVideoTrack = null;
    public VideoTrack thirdUserVideoTrack = null;
    private AudioTrack localAudioTrack = null;
    /**
     * Only changes when a local audio track exists, so it stays false if toggleAudio is called
     * before any audio track is created.
     */
    boolean audioMuted = false;
    /**
     * Set when a "user-network-changed" message matches no known source, and cleared as soon as
     * any remote stream arrives on either connection.
     */
    boolean networkReconnecting = false;
    private boolean videoMuted = false;
    /**
     * Fixed by the first getInstance call; it picks this side's user type code for outgoing
     * candidates and decides which "src" counts as this side in disconnect messages.
     */
    private boolean patientSide = false;
    private PeerConnectionFactory peerConnectionFactory = null;
    /**
     * SdpHandler reads this field and thirdUserConnection at callback time, so a callback that
     * arrives after the connection is replaced acts on the new one.
     */
    public PeerConnection peerConnection = null;
    public PeerConnection thirdUserConnection = null;
    private VideoCapturer videoCapturer = null;
    private VideoSource videoSource = null;

    private VideoChatManager signaling = null;

    private MediaConstraints optionalConstraints = null;
    /**
     * Used for every offer and answer made here, asking to receive both audio and video.
     */
    private MediaConstraints sdpConstraints = null;
    private Context context = null;
    private EglBase eglBase = null;
    /**
     * Held weakly so the manager does not keep the screen alive; it is null until setListener, and
     * once the listener is collected, endCall releases the manager itself.
     */
    private WeakReference<VideoCallListener> listenerRef = null;
    /**
     * Non-null exactly while capture is running, and startLocalPreview uses it to start capture
     * only once.
     */
    private SurfaceTextureHelper surfaceTextureHelper = null;


    /**
     * Both values are written into every outgoing signal by sendSignal; they stay empty until set
     * from outside.
     */
    public String sessionId = "";
    public String authToken = "";
    /**
     * The most recent "conference-status" message, replaced whole each time one arrives.
     */
    public JSONObject conferenceStatus = new JSONObject();

    /**
     * Only the first call uses its arguments; later calls return the existing instance and ignore
     * the context and isPatient values passed in.
     */
    public static VideoCallManager getInstance(Context con, boolean isPatient) {
        if (instance == null) {
            instance = new VideoCallManager();
            instance.signaling = VideoChatManager.getInstance();
            instance.patientSide = isPatient;

            instance.context = con;
            // Removing before adding keeps the manager registered once, even if the signaling
            // singleton already held it.
            instance.signaling.removeEventMessageListener(instance);
            instance.signaling.addEventMessageListener(instance);


            instance.optionalConstraints = new MediaConstraints();
            instance.optionalConstraints.optional
                    .add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

            instance.sdpConstraints = new MediaConstraints();
            instance.sdpConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            instance.sdpConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

            // The EGL context must exist before initPeerConnectionFactory, which builds the codec
            // factories from it.
            instance.eglBase = EglBase.create();

            instance.initPeerConnectionFactory();

        }

        return instance;
    }

    /**
     * The capturer is cached, so the camera is chosen once. The loop does not stop at a match, so
     * the last front-facing device wins: with devices "0" and "1" where only "1" faces front, "1"
     * is used. With no front camera the first device is used, and with no devices the result is
     * null.
     */
    private VideoCapturer createVideoCapturer(CameraEnumerator enumerator) {
        if (videoCapturer == null) {
            String[] deviceNames = enumerator.getDeviceNames();
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    videoCapturer = enumerator.createCapturer(deviceName, null);
                }
            }
            if (videoCapturer == null && deviceNames.length > 0) {
                videoCapturer = enumerator.createCapturer(deviceNames[0], null);
            }
        }
        return videoCapturer;
    }

    /**
     * Adds the session fields to the caller's object in place; a JSONException is swallowed, so
     * that message is silently not sent.
     */
    private void sendSignal(JSONObject signal) {
        try {
            signal.put("sessionid", sessionId);
            signal.put("token", authToken);
            signaling.sendVideoMessage(signal);
        } catch (JSONException e) {
        }
    }

    /**
     * Always leaves a fresh third-user connection, whether or not one existed before; with
     * sendOffer the new connection also starts negotiation addressed to the third user.
     */
    private void resetThirdUserConnection(boolean sendOffer) {
        if (thirdUserConnection != null) {
            thirdUserConnection.close();
            thirdUserConnection = null;
        }
        thirdUserConnection = createPeerConnection(iceServers, true);
        if (sendOffer) {
            sendOffer(thirdUserConnection, UserType.THIRD_USER);
        }
    }

    /**
     * Returns null until initCapturer has created a video source. One track is built and then
     * shared by both connections, and each non-null sink is attached to that same track.
     */
    private VideoTrack createLocalVideoTrack(VideoSink sink) {
        VideoTrack videoTrack = null;
        if (videoSource != null) {
            if (localVideoTrack == null) {
                localVideoTrack =
                        peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
                localVideoTrack.setEnabled(true);
            }

            if (sink != null) {
                localVideoTrack.addSink(sink);
            }
            videoTrack = localVideoTrack;
        }
        return videoTrack;
    }

    /**
     * One audio track is built lazily and shared by both connections; release does not dispose it,
     * so later calls reuse it.
     */
    private AudioTrack createLocalAudioTrack() {
        if (localAudioTrack == null) {
            AudioSource audioSource = peerConnectionFactory.createAudioSource(new MediaConstraints());
            localAudioTrack = peerConnectionFactory.createAudioTrack("RTCaS0", audioSource);
            localAudioTrack.setEnabled(true);
        }
        return localAudioTrack;
    }


    private void initPeerConnectionFactory() {
        // PeerConnectionFactory.initialize must run before the builder below.
        // Enable the Intel VP8 hardware codec field trial
        String fieldTrials = "WebRTC-IntelVP8/Enabled/";
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(instance.context)
                .setFieldTrials(fieldTrials)
                .setEnableInternalTracer(true)
                .createInitializationOptions());

        // The two flags enable the Intel VP8 encoder and leave H.264 High Profile off.
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(instance.eglBase.getEglBaseContext(), true, false);
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(instance.eglBase.getEglBaseContext());



        instance.peerConnectionFactory = PeerConnectionFactory
                .builder()
                .setOptions(new PeerConnectionFactory.Options())
                .setAudioDeviceModule(null)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .setAudioProcessingFactory(new AudioProcessingFactory() {
                    @Override
                    public long createNative() {

                        return 0;
                    }
                }).setFecControllerFactoryFactoryInterface(null)
                .
                        createPeerConnectionFactory();
    }

    /**
     * Each connection gets its own PeerObserver, tagged so that callbacks know whether they belong
     * to the third user. The shared local video and audio tracks are added under one stream id;
     * without a video source only audio is added.
     */
    PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServerList, boolean isThirdUser) {
        PeerObserver observer = new PeerObserver(isThirdUser);
        PeerConnection connection = peerConnectionFactory.createPeerConnection(iceServerList, observer);

        VideoTrack videoTrack = createLocalVideoTrack(null);
        List<String> streamList = new ArrayList<String>();
        streamList.add("docvillastreamad");

        if (videoTrack != null) {
            connection.addTrack(videoTrack, streamList);
        }

        AudioTrack audioTrack = createLocalAudioTrack();
        if (audioTrack != null) {
            connection.addTrack(audioTrack, streamList);
        }

        return connection;
    }

    /**
     * Does nothing until a local audio track exists; the flag and the track's enabled state always
     * change together.
     */
    void toggleAudio() {
        if (localAudioTrack != null) {
            if (audioMuted) {
                audioMuted = false;
                localAudioTrack.setEnabled(true);
            } else {
                audioMuted = true;
                localAudioTrack.setEnabled(false);
            }
        }
    }

    public void setListener(VideoCallListener listener) {
        listenerRef = new WeakReference<VideoCallListener>(listener);
    }

    /**
     * An empty list leaves the current servers in place; otherwise the list is replaced whole.
     * Credentials are attached only when a username is present and non-empty, and every server
     * gets the secure TLS certificate policy.
     */
    public void setIceServers(ArrayList<VideoICEServer> iceServers) {
        if (iceServers.size() > 0) {
            this.iceServers.clear();
            for (VideoICEServer iceServer : iceServers) {
                PeerConnection.IceServer.Builder builder;
                if (iceServer.username != null && iceServer.username.length() > 0) {
                    builder = PeerConnection.IceServer.builder(iceServer.url).setUsername(iceServer.username)
                            .setPassword(iceServer.password);
                } else {
                    builder = PeerConnection.IceServer.builder(iceServer.url);
                }
                builder = builder.setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE);
                this.iceServers.add(builder.createIceServer());

            }
        }
    }

    /**
     * The video source is created only once and only when a camera capturer exists; with no camera
     * both stay null and calls carry audio only.
     */
    void initCapturer(Camera1Enumerator enumerator) {

        createVideoCapturer(enumerator);
        if (videoCapturer != null && videoSource == null) {
            videoSource = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());
        }
    }

    /**
     * Starts the outgoing path: createOffer calls onCreateSuccess, which sets the offer as the
     * local description with the same handler, and onSetSuccess then sends it with the party's
     * code as "dst". A null connection does nothing.
     */
    public void sendOffer(PeerConnection connection, UserType party) {
        SdpObserver observer = new SdpHandler(party == UserType.THIRD_USER, true, false, party);
        if (connection != null) {
            connection.createOffer(observer, sdpConstraints);
        }
    }


    /**
     * The handler neither answers nor sends, so applying the remote answer ends this side's part
     * of the exchange.
     */
    public void setRemoteAnswer(PeerConnection connection, SessionDescription sdp, UserType party) {
        SdpObserver observer = new SdpHandler(party == UserType.THIRD_USER, false, false, party);
        if (connection != null) {
            connection.setRemoteDescription(observer, sdp);
        }
    }

    /**
     * Capture starts only the first time, at 1280x720 and 30 fps, because it is guarded by
     * surfaceTextureHelper; after release clears the helper, the next preview starts it again. The
     * audio track is created even when no camera is present.
     */
    void startLocalPreview(VideoSink sink) {
        if (videoSource != null && videoCapturer != null) {

            if (surfaceTextureHelper == null) {
                surfaceTextureHelper = SurfaceTextureHelper.create("DocvillaLocalAppCapture", eglBase.getEglBaseContext());
                videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
                videoCapturer.startCapture(1280, 720, 30);
            }

            createLocalVideoTrack(sink);
        }
        createLocalAudioTrack();
    }

    /**
     * Like toggleAudio, it does nothing until the local video track exists.
     */
    void toggleVideo() {
        if (localVideoTrack != null) {
            if (videoMuted) {
                localVideoTrack.setEnabled(true);
                videoMuted = false;
            } else {
                localVideoTrack.setEnabled(false);
                videoMuted = true;
            }
        }
    }

    /**
     * With answerAfterSet, onSetSuccess creates an answer through a new local handler, which sets
     * it as the local description and sends it as "answer".
     */
    public void setRemoteOffer(PeerConnection connection, SessionDescription sdp, UserType party) {
        SdpObserver observer = new SdpHandler(party == UserType.THIRD_USER, false, true, party);
        if (connection != null) {
            connection.setRemoteDescription(observer, sdp);
        }
    }

    /**
     * One observer per connection; the thirdUser flag routes its callbacks to the third-user
     * fields instead of the main ones.
     */
    private class PeerObserver implements PeerConnection.Observer {

        private boolean thirdUser;

        public PeerObserver(boolean isThirdUser) {
            thirdUser = isThirdUser;
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {

        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {

        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {

        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            // For the main connection, "dst" carries this side's own type code (PATIENT on the
            // patient side, PROVIDER otherwise); for the third connection it carries THIRD_USER.
            JSONObject entity = new JSONObject();
            try {
                entity.put("type", "candidate");
                entity.put("label", iceCandidate.sdpMLineIndex);
                entity.put("id", iceCandidate.sdpMid);
                entity.put("candidate", iceCandidate.sdp);
                UserType usertype = this.thirdUser ? UserType.THIRD_USER : (VideoCallManager.this.patientSide ? UserType.PATIENT : UserType.PROVIDER);
                entity.put("dst", usertype.getCode());
                sendSignal(entity);
            } catch (JSONException ee) {

            }
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

            // All removed candidates go out in one "candidates" array, with the same label, id and
            // candidate keys that single candidate messages use.
            JSONObject entity = new JSONObject();
            try {
                entity.put("type", "remove-candidates");
                JSONArray array = new JSONArray();
                for (IceCandidate candidate : iceCandidates) {
                    JSONObject candidateJson = new JSONObject();
                    candidateJson.put("label", candidate.sdpMLineIndex);
                    candidateJson.put("id", candidate.sdpMid);
                    candidateJson.put("candidate", candidate.sdp);
                    array.put(candidateJson);
                }
                entity.put("candidates", array);
                UserType usertype = this.thirdUser ? UserType.THIRD_USER : (VideoCallManager.this.patientSide ? UserType.PATIENT : UserType.PROVIDER);
                entity.put("dst", usertype.getCode());
                sendSignal(entity);
            } catch (JSONException ee) {

            }
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            // Cleared even when no listener is set. Only the first video track of the stream is
            // kept and reported, and streams with no video track are not reported.
            networkReconnecting = false;
            if (listenerRef != null) {
                VideoCallListener listener = listenerRef.get();
                if (listener != null && mediaStream.videoTracks.size() > 0) {
                    VideoTrack track = null;
                    boolean isThirdUser = false;
                    if (this.thirdUser) {
                        isThirdUser = true;
                        thirdUserVideoTrack = mediaStream.videoTracks.get(0);
                        track = thirdUserVideoTrack;
                    } else {
                        remoteVideoTrack = mediaStream.videoTracks.get(0);
                        track = remoteVideoTrack;
                    }
                    listener.onRemoteVideo(track, isThirdUser);
                }
            }
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {

        }

        @Override
        public void onRenegotiationNeeded() {

        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState state) {
            // Nothing happens, and no track is disposed, while no listener is alive.
            if (listenerRef != null) {
                VideoCallListener listener = listenerRef.get();
                if (listener != null) {
                    // The third-user state is reported only while thirdUserConnection is set. The
                    // main connection disposes its remote track on CLOSED or FAILED but reports no
                    // state to the listener.
                    if (this.thirdUser) {
                        if (thirdUserConnection != null) {
                            if (state == PeerConnection.PeerConnectionState.CLOSED ||
                                    state == PeerConnection.PeerConnectionState.FAILED) {
                                listener.onConnectionState(false);
                                if (thirdUserVideoTrack != null) {
                                    thirdUserVideoTrack.dispose();
                                }
                                thirdUserVideoTrack = null;
                            } else if (state == PeerConnection.PeerConnectionState.CONNECTED) {
                                listener.onConnectionState(true);
                            }
                        }
                    } else {
                        if (state == PeerConnection.PeerConnectionState.CLOSED ||
                                state == PeerConnection.PeerConnectionState.FAILED) {
                            if (remoteVideoTrack != null) {
                                remoteVideoTrack.dispose();
                            }
                            remoteVideoTrack = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * One class serves both create and set callbacks; after a successful create, the same instance
     * is passed to the set call, so its flags carry through both steps.
     */
    private class SdpHandler implements SdpObserver {

        private boolean thirdUser;
        private UserType party;
        // true when the description handled here is the local one and must be sent to the peer
        private boolean isLocal;
        // true when an answer has to be created once the remote offer is set
        private boolean answerAfterSet;

        public SdpHandler(boolean isThirdUser, boolean isLocalSdp, boolean answerAfterSet, UserType party) {
            thirdUser = isThirdUser;
            this.party = party;
            isLocal = isLocalSdp;
            this.answerAfterSet = answerAfterSet;
        }

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            // The connection is looked up by role at callback time, and nothing happens if that
            // field is already null.
            PeerConnection connection = this.thirdUser ? thirdUserConnection : peerConnection;
            if (connection != null) {
                if (isLocal) {
                    connection.setLocalDescription(this, sessionDescription);
                } else {
                    connection.setRemoteDescription(this, sessionDescription);
                }
            }
        }

        @Override
        public void onSetSuccess() {
            PeerConnection connection = this.thirdUser ? thirdUserConnection : peerConnection;
            // Stops if the connection was cleared or signaling is absent, so neither an answer nor
            // a signal is produced after teardown.
            if (connection == null || signaling == null) return;
            if (answerAfterSet) {
                connection.createAnswer(new SdpHandler(thirdUser, true, false, party), sdpConstraints);
            }

            if (isLocal) {
                SessionDescription localDescription = connection.getLocalDescription();
                try {
                    JSONObject object = new JSONObject();
                    object.put("sdp", localDescription.description);
                    // Any description type other than OFFER is sent as "answer".
                    object.put("type", localDescription.type == SessionDescription.Type.OFFER ? "offer" : "answer");
                    object.put("dst", this.party.getCode());
                    sendSignal(object);

                } catch (Exception ee) {
                    // A failed send is reported to the listener with the same generic message that
                    // create and set failures use.
                    VideoCallListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onError("An error occurred while initializing video calling. Please try again later");
                    }
                }
            }
        }

        @Override
        public void onCreateFailure(String s) {
            // The library's failure reason is discarded; the listener only gets one fixed message.
            VideoCallListener listener = listenerRef.get();
            if (listener != null) {
                listener.onError("An error occurred while initializing video calling. Please try again later");
            }
        }

        @Override
        public void onSetFailure(String s) {
            VideoCallListener listener = listenerRef.get();
            if (listener != null) {
                listener.onError("An error occurred while initializing video calling. Please try again later");
            }
        }

    }

    public VideoCallManager() {

    }

    /**
     * Returns the EGL context that the codec factories and the capture helper were built on.
     */
    public EglBase getEglBase() {
        return eglBase;
    }

    /**
     * Closes both connections, stops and disposes capture and disposes remote and local video tracks. The
     * singleton, factory, EGL context, audio track and video source are kept for the next call.
     */
    public void release() {
        // The ringtone is stopped first, so the call screen goes quiet even if later teardown
        // steps fail.
        stopRingtone();

        // Marks the signaling side closed and not started, so state flags on VideoChatManager
        // match the teardown.
        signaling.connectionState = VideoState.CLOSED;
        signaling.videoStarted = false;

        if (peerConnection != null) {
            peerConnection.close();
            peerConnection = null;
        }

        if (thirdUserConnection != null) {
            thirdUserConnection.close();
            thirdUserConnection = null;
        }

        if (videoCapturer != null) {
            // The capturer is disposed and dropped whether or not stopCapture succeeds, and then
            // surfaceTextureHelper with it, so the next preview starts capture afresh.
            try {
                videoCapturer.stopCapture();
            } catch (Exception ee) {

            } finally {
                this.videoCapturer.dispose();
                this.videoCapturer = null;
            }
        }

        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }


        // Tracks are disposed only after both connections are closed.
        if (remoteVideoTrack != null) {
            remoteVideoTrack.dispose();
        }
        remoteVideoTrack = null;

        if (localVideoTrack != null) {
            localVideoTrack.dispose();
        }
        // Clearing the field lets createLocalVideoTrack build a new track from the kept video
        // source on the next call.
        localVideoTrack = null;

        if (thirdUserVideoTrack != null) {
            thirdUserVideoTrack.dispose();
        }
        thirdUserVideoTrack = null;

    }

    /**
     * A live listener is told the call ended and release is left to it; with no listener, or one
     * already collected, the manager releases itself right away.
     */
    public void endCall() {
        if (listenerRef != null) {
            VideoCallListener listener = listenerRef.get();
            if (listener != null) {
                listener.onCallEnded();
            } else {
                release();
            }
        } else {
            release();
        }
    }

    boolean isVideoMuted() {
        return videoMuted;
    }

    private MediaPlayer ringtonePlayer = null;

    /**
     * The player loops and is created lazily; calling again while it is playing does not restart
     * it.
     */
    void startRingtone() {
        if (ringtonePlayer == null) {
            ringtonePlayer = MediaPlayer.create(context, R.raw.phone_ringing);
            ringtonePlayer.setLooping(true);
        }
        if (!ringtonePlayer.isPlaying()) {
            ringtonePlayer.start();
        }
    }


    /**
     * The player is released and dropped, so the next startRingtone builds a new one.
     */
    void stopRingtone() {
        if (ringtonePlayer != null) {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Works only for camera capturers; the null handler means success or failure is not reported.
     */
    void switchCamera() {
        if (videoCapturer instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) videoCapturer).switchCamera(null);
        }
    }

    // Handles signaling messages delivered by the VideoChatManager
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Each event's new value is taken to be the incoming JSON message; a null message, or no
        // listener ever set, ends handling here.
        JSONObject message = (JSONObject) evt.getNewValue();
        if (message == null || listenerRef == null) {
            return;
        }
        VideoCallListener listener = listenerRef.get();
        String msgtype = message.optString("type");
        // Messages without a "type" are ignored.
        if (CommonUtils.isNonEmpty(msgtype)) {

            // By default a message targets the main connection under this side's own type; a "src"
            // equal to the third-user code redirects it to the third-user connection.
            UserType usertype = this.patientSide ? UserType.PATIENT : UserType.PROVIDER;
            PeerConnection dstConnection = peerConnection;
            String src = message.optString("src", "");
            if (UserType.THIRD_USER.getCode().equalsIgnoreCase(src)) {
                usertype = UserType.THIRD_USER;
                dstConnection = thirdUserConnection;
            }

            // Messages for a connection that does not exist yet are dropped, including disconnect
            // and network messages, so the main connection must already exist for them to rebuild
            // it.
            if (dstConnection == null) return;

            switch (msgtype) {
                case "offer":
                    String sdp = message.optString("sdp");
                    if (CommonUtils.isNonEmpty(sdp)) {
                        setRemoteOffer(dstConnection, new SessionDescription(SessionDescription.Type.OFFER, sdp), usertype);
                    }
                    break;
                case "answer":
                    sdp = message.optString("sdp");
                    if (CommonUtils.isNonEmpty(sdp)) {
                        setRemoteAnswer(dstConnection, new SessionDescription(SessionDescription.Type.ANSWER, sdp), usertype);
                    }
                    break;
                case "candidate":
                    String candidate = message.optString("candidate");
                    // A missing label becomes 0 and a missing id becomes null.
                    int label = message.optInt("label");
                    String id = message.optString("id", null);
                    if (CommonUtils.isNonEmpty(candidate)) {
                        dstConnection.addIceCandidate(new IceCandidate(id, label, candidate));
                    }
                    break;
                case "remove-candidates":
                    JSONArray array = message.optJSONArray("candidates");
                    if (array != null) {
                        ArrayList<IceCandidate> list = new ArrayList<IceCandidate>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            // Within a removal batch, missing fields default to an empty string or
                            // 0 instead of skipping the item.
                            candidate = item.optString("candidate", "");
                            label = item.optInt("label", 0);
                            id = item.optString("id", "");
                            list.add(new IceCandidate(id, label, candidate));
                        }
                        if (list.size() > 0) {
                            if (dstConnection == null) return;
                            dstConnection.removeIceCandidates(list.toArray(new IceCandidate[list.size()]));
                        }
                    }
                    break;
                // If "src" matches this side's own type, or the third user, that connection is
                // rebuilt and a new offer is sent at once. For example, the patient app receiving
                // src PATIENT closes peerConnection, creates a new one and sends an offer
                // addressed to PATIENT. A "src" naming the other side matches none of these
                // branches.
                case "user-network-changed":
                case "user-disconnected":

                    boolean isDisconnectFromCaller = false;

                    if (UserType.PATIENT.getCode().equalsIgnoreCase(src)) {
                        if (patientSide) {
                            usertype = UserType.PATIENT;
                            dstConnection = peerConnection;
                            isDisconnectFromCaller = true;

                            signaling.videoStarted = true;
                            if (peerConnection != null) {
                                peerConnection.close();
                                peerConnection = null;
                            }

                            peerConnection = createPeerConnection(iceServers, false);
                            dstConnection = peerConnection;
                            sendOffer(dstConnection, usertype);

                        }
                    } else if (UserType.PROVIDER.getCode().equalsIgnoreCase(src)) {
                        if (!patientSide) {
                            usertype = UserType.PROVIDER;
                            dstConnection = peerConnection;
                            isDisconnectFromCaller = true;
                            signaling.videoStarted = true;

                            if (peerConnection != null) {
                                peerConnection.close();
                                peerConnection = null;
                            }
                            peerConnection = createPeerConnection(iceServers, false);
                            dstConnection = peerConnection;
                            sendOffer(dstConnection, usertype);

                        }
                    } else if (UserType.THIRD_USER.getCode().equalsIgnoreCase(src)) {
                        isDisconnectFromCaller = true;
                        usertype = UserType.THIRD_USER;

                        resetThirdUserConnection(true);
                        dstConnection = thirdUserConnection;
                    }

                    // An unmatched "user-network-changed" rebuilds both connections without
                    // sending an offer, so this side waits for the other side to offer, and the
                    // listener is told it is reconnecting. An unmatched "user-disconnected"
                    // changes nothing.
                    if (!isDisconnectFromCaller && "user-network-changed".equals(msgtype)) {
                        networkReconnecting = true;

                        //When network changed, Reset the all the session details
                        signaling.videoStarted = false;

                        if (peerConnection != null) {
                            peerConnection.close();
                            peerConnection = null;
                        }

                        peerConnection = createPeerConnection(iceServers, false);
                        dstConnection = peerConnection;

                        resetThirdUserConnection(false);

                        if (listener != null) {
                            listener.onReconnecting();
                        }
                    }

                    break;

                case "teledoc-video-ended":
                    // The end of the third user's video only resets and re-offers the third-user
                    // connection; any other source ends the whole call.
                    if (UserType.THIRD_USER.getCode().equalsIgnoreCase(src)) {

                        resetThirdUserConnection(true);
                    } else {
                        signaling.videoStarted = false;
                        endCall();
                    }
                    break;
                case "conference-status":
                    // The message is stored before the listener is notified, so conferenceStatus
                    // already holds it during the callback.
                    conferenceStatus = message;
                    if (listener != null) {
                        listener.onConferenceStatus(message);
                    }
                    break;

                // Recording notices are accepted and ignored, like unknown types.
                case "video-recording-started":
                    break;
                default:

                    break;
            }
        }
    }
}
