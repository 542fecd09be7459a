/* Stand-in for the live-push SDK (a camera, encoder and RTMP pusher; not served): makes the recorder. */
package com.alibaba.livecloud.live;

public class AlivcMediaRecorderFactory {
    public static AlivcMediaRecorder createMediaRecorder() {
        return new AlivcMediaRecorder();
    }
}
