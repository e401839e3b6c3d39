// Stand-in for WebRTC's MediaStreamTrack (no media): keeps its enabled state.
package org.webrtc;

public class MediaStreamTrack {
    private volatile boolean mEnabled = true;

    MediaStreamTrack() {
    }

    public boolean enabled() {
        return mEnabled;
    }

    public boolean setEnabled(boolean enable) {
        mEnabled = enable;
        return true;
    }

    public void dispose() {
    }
}
