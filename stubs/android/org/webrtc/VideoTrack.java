// Stand-in for WebRTC's VideoTrack (no media): keeps its sinks.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoSink> mSinks = new CopyOnWriteArrayList<>();

    VideoTrack() {
    }

    public void addSink(VideoSink sink) {
        // A null sink is kept here; WebRTC throws for it.
        mSinks.addIfAbsent(sink);
    }

    public void removeSink(VideoSink sink) {
        mSinks.remove(sink);
    }

    @Override
    public void dispose() {
        mSinks.clear();
        super.dispose();
    }
}
