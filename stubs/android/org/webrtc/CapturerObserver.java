// Stand-in for WebRTC's CapturerObserver: no frames pass in this stand-in.
package org.webrtc;

public interface CapturerObserver {
}
