// Stand-in for WebRTC's VideoSink: no frames pass in this stand-in.
package org.webrtc;

public interface VideoSink {
}
