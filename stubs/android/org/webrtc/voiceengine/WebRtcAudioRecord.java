// Stand-in for WebRTC's voiceengine.WebRtcAudioRecord (no audio).
package org.webrtc.voiceengine;

public class WebRtcAudioRecord {
    public static void setMicrophoneMute(boolean mute) {
    }
}
