// Stand-in for WebRTC's PeerConnection (no media): generated SDP; once both descriptions are set it reports a candidate, CONNECTED and a remote stream with one video track. Callbacks run on the signaling thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {
    private static final AtomicInteger sConnections = new AtomicInteger();

    public enum TlsCertPolicy {
        TLS_CERT_POLICY_SECURE
    }

    public enum SignalingState {
        CLOSED
    }

    public enum IceConnectionState {
        CONNECTED, CLOSED
    }

    public enum IceGatheringState {
        COMPLETE
    }

    public enum PeerConnectionState {
        CONNECTED, FAILED, CLOSED
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;
        public final TlsCertPolicy tlsCertPolicy;

        private IceServer(List<String> urls, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.urls = urls;
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";
            private TlsCertPolicy tlsCertPolicy = TlsCertPolicy.TLS_CERT_POLICY_SECURE;

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setTlsCertPolicy(TlsCertPolicy tlsCertPolicy) {
                this.tlsCertPolicy = tlsCertPolicy;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password, tlsCertPolicy);
            }
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        default void onConnectionChange(PeerConnectionState newState) {
        }
    }

    private final Observer mObserver;
    private final PeerConnectionFactory mFactory;
    private final int mNumber = sConnections.incrementAndGet();
    private volatile SessionDescription mLocalDescription;
    private volatile SessionDescription mRemoteDescription;
    private boolean mConnected;
    private volatile boolean mClosed;

    PeerConnection(Observer observer, PeerConnectionFactory factory) {
        mObserver = observer;
        mFactory = factory;
    }

    public SessionDescription getLocalDescription() {
        return mLocalDescription;
    }

    /**
     * The track is ignored and nothing is sent, whereas WebRTC attaches it to the connection and
     * includes it in later offers.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        return new RtpSender();
    }

    public void createOffer(final SdpObserver observer, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                // Apart from a random session id, the SDP is fixed and ignores the constraints and
                // any added tracks, unlike WebRTC, which builds it from them.
                observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, generateSdp()));
            }
        });
    }

    public void createAnswer(final SdpObserver observer, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mRemoteDescription == null || mRemoteDescription.type != SessionDescription.Type.OFFER) {
                    observer.onCreateFailure("CreateAnswer called without a remote offer");
                } else {
                    observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, generateSdp()));
                }
            }
        });
    }

    /**
     * Both description setters accept any description in any order and report no signaling-state
     * change, unlike WebRTC, which reports onSetFailure for an invalid or out-of-order
     * description.
     */
    public void setLocalDescription(final SdpObserver observer, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                mLocalDescription = sdp;
                observer.onSetSuccess();
                connectIfReady();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver observer, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                mRemoteDescription = sdp;
                observer.onSetSuccess();
                connectIfReady();
            }
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // The candidate is ignored, because here both descriptions alone bring the connection up;
        // WebRTC needs the remote candidates to connect.
        return !mClosed;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return !mClosed;
    }

    /** Like the real one, returns after the CLOSED callbacks have run. */
    public void close() {
        Runnable closing = new Runnable() {
            @Override
            public void run() {
                if (mClosed) return;
                mClosed = true;
                mObserver.onSignalingChange(SignalingState.CLOSED);
                mObserver.onIceConnectionChange(IceConnectionState.CLOSED);
                mObserver.onConnectionChange(PeerConnectionState.CLOSED);
            }
        };
        if (Thread.currentThread() == mFactory.mSignalingThread) {
            closing.run();
            return;
        }
        try {
            mFactory.mSignalingExecutor.submit(closing).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private void post(final Runnable task) {
        mFactory.mSignalingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!mClosed) task.run();
            }
        });
    }

    private void connectIfReady() {
        if (mConnected || mLocalDescription == null || mRemoteDescription == null) return;
        mConnected = true;
        // With no network traffic, this reports a made-up loopback candidate, then CONNECTED and a
        // remote video stream; WebRTC gathers real candidates and connects only after its ICE
        // checks succeed.
        mObserver.onIceCandidate(new IceCandidate("0", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + mNumber) + " typ host generation 0"));
        mObserver.onIceGatheringChange(IceGatheringState.COMPLETE);
        mObserver.onIceConnectionChange(IceConnectionState.CONNECTED);
        mObserver.onConnectionChange(PeerConnectionState.CONNECTED);
        MediaStream stream = new MediaStream();
        stream.videoTracks.add(new VideoTrack());
        mObserver.onAddStream(stream);
        mObserver.onAddTrack(new RtpReceiver(), new MediaStream[] {stream});
    }

    private String generateSdp() {
        long sessionId = Math.abs(new Random().nextLong());
        return "v=0\r\n"
                + "o=- " + sessionId + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE 0 1\r\n"
                + "a=msid-semantic: WMS docvillastreamad\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"
                + "c=IN IP4 0.0.0.0\r\n"
                + "a=mid:0\r\n"
                + "a=sendrecv\r\n"
                + "a=rtpmap:111 opus/48000/2\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n"
                + "c=IN IP4 0.0.0.0\r\n"
                + "a=mid:1\r\n"
                + "a=sendrecv\r\n"
                + "a=rtpmap:96 VP8/90000\r\n";
    }
}
