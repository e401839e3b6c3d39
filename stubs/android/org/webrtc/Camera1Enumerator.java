// Stand-in for WebRTC's Camera1Enumerator (no camera): a back and a front camera.
package org.webrtc;

import android.content.Context;

public class Camera1Enumerator implements CameraEnumerator {
    /**
     * These names are fixed, unlike WebRTC, which lists the device's own cameras.
     */
    private static final String[] DEVICE_NAMES = {
            "Camera 0, Facing back, Orientation 90", "Camera 1, Facing front, Orientation 270"};

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.contains("Facing front");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // Both arguments are ignored and the capturer yields no frames; WebRTC's capturer opens
        // the named camera.
        return new Camera1Capturer();
    }

    private static class Camera1Capturer implements CameraVideoCapturer {
        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
        }

        @Override
        public void stopCapture() {
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void dispose() {
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        }
    }
}
