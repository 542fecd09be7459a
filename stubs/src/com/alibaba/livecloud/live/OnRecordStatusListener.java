/* Stand-in for the live-push SDK's camera session listener. */
package com.alibaba.livecloud.live;

public interface OnRecordStatusListener {
    void onDeviceAttach();

    void onDeviceDetach();

    void onDeviceAttachFailed(int code);

    void onSessionAttach();

    void onSessionDetach();

    void onIllegalOutputResolution();
}
