// Stand-in for WebRTC's CameraVideoCapturer.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /**
     * Declares no callbacks here, unlike WebRTC's, whose handler has camera event methods.
     */
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
