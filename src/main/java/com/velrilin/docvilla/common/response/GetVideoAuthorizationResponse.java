/*
 * Reply to the video-authorization request: a video token and the ICE server list that the call
 * screen passes to its call manager.
 */
package com.velrilin.docvilla.common.response;

import com.velrilin.docvilla.common.models.video.VideoICEServer;

import java.util.ArrayList;

public class GetVideoAuthorizationResponse extends BaseResponse {

    public String  videoToken;

    public ArrayList<VideoICEServer> videoICEServerList;
}
