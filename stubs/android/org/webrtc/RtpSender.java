// Stand-in for WebRTC's RtpSender.
package org.webrtc;

public class RtpSender {
    RtpSender() {
    }
}
