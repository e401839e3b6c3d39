// Stand-in for WebRTC's SurfaceTextureHelper (no media).
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        // Ignores both arguments; WebRTC's starts a thread of that name.
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
