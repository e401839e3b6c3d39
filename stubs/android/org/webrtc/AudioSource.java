// Stand-in for WebRTC's AudioSource (no media).
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }
}
