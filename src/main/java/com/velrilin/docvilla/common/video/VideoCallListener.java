/*
 * Callbacks through which the call manager reports reconnects, call end, conference status,
 * connection state, errors and new remote video tracks, with a flag marking the third participant.
 */
package com.velrilin.docvilla.common.video;

import org.json.JSONObject;
import org.webrtc.VideoTrack;

public interface VideoCallListener {

    void onReconnecting();

    void onCallEnded();

    void onConferenceStatus(JSONObject jsonObject);

    void onConnectionState(boolean connected);

    void onError(String message);

    void onRemoteVideo(VideoTrack videoTrack, boolean isThirdUser);
}
