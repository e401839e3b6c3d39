// Stand-in for WebRTC's RtpReceiver.
package org.webrtc;

public class RtpReceiver {
    RtpReceiver() {
    }
}
