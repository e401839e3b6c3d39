// Stand-in for WebRTC's AudioTrack (no media).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack() {
    }
}
