/*
 * Describes one ICE server for video. The constructor sets only the url, leaving username and
 * password null until they are assigned.
 */
package com.velrilin.docvilla.common.models.video;

//Stun /Turn server details
public class VideoICEServer {
    public String url;
    public String username;
    public String password;

    public VideoICEServer(String url) {
        this.url = url;
    }
}
