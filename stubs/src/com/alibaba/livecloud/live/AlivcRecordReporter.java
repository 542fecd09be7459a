/* Stand-in for the live-push SDK's reporter: key 4 is the bytes sent in the last second. */
package com.alibaba.livecloud.live;

public class AlivcRecordReporter {
    private volatile long bytesLastSecond;

    void setBytesLastSecond(long bytes) {
        bytesLastSecond = bytes;
    }

    public long getLong(int key) {
        return key == 4 ? bytesLastSecond : 0;
    }
}
