/* Stand-in for the live-push SDK's network listener: 1 connecting, 2 established, 4 closed. */
package com.alibaba.livecloud.live;

public interface OnNetworkStatusListener {
    void onNetworkBusy();

    void onNetworkFree();

    void onConnectionStatusChange(int status);

    boolean onNetworkReconnectFailed();
}
