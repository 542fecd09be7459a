/* Stand-in for the live-push SDK's error listener: -101 unknown host, -110 timed out, -111 refused. */
package com.alibaba.livecloud.live;

public interface OnLiveRecordErrorListener {
    void onError(int code);
}
