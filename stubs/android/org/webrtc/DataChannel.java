// Stand-in for WebRTC's DataChannel: none is opened in this stand-in.
package org.webrtc;

public class DataChannel {
    private DataChannel() {
    }
}
