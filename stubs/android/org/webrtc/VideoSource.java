// Stand-in for WebRTC's VideoSource (no media).
package org.webrtc;

public class VideoSource {
    private final CapturerObserver mCapturerObserver = new CapturerObserver() {
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return mCapturerObserver;
    }
}
