// Stand-in for WebRTC's AudioProcessingFactory.
package org.webrtc;

public interface AudioProcessingFactory {
    long createNative();
}
