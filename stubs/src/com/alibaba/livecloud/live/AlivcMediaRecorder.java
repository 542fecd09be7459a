/*
 * Stand-in for the live-push SDK's recorder, a device that can't be had here. It keeps what the
 * app gives it (configuration, surface, preview size, zoom, focus point, flags, camera facing),
 * and startRecord really connects over TCP to the rtmp:// address (port 1935 unless given) and
 * sends filler bytes at the configuration's "initial-video-bitrate" until stopRecord. Listeners
 * are called on the main thread. release stops it and lets go of the context and listeners.
 */
package com.alibaba.livecloud.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AlivcMediaRecorder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AlivcRecordReporter reporter = new AlivcRecordReporter();
    private final Set<Integer> flags = new HashSet<>();
    private Context context;
    private Map<String, Object> config;
    private Surface surface;
    private int previewWidth;
    private int previewHeight;
    private float zoom = 1;
    private float focusX;
    private float focusY;
    private int cameraFacing;
    private String url;
    private volatile Socket socket;
    private OnRecordStatusListener recordStatusListener;
    private OnNetworkStatusListener networkStatusListener;
    private OnLiveRecordErrorListener errorListener;

    public void init(Context context) {
        this.context = context;
    }

    public void prepare(Map<String, Object> config, Surface surface) {
        this.config = config;
        this.surface = surface;
        cameraFacing = (Integer) config.get("camera-facing");
        mainHandler.post(() -> {
            if (recordStatusListener != null) {
                recordStatusListener.onSessionAttach();
            }
        });
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setZoom(float scaleFactor, Object callback) {
        zoom = scaleFactor;
    }

    /**
     * Only stores the point: no camera is focused here, unlike the SDK, which drives the camera's
     * focus.
     */
    public void focusing(float x, float y) {
        focusX = x;
        focusY = y;
    }

    public void addFlag(int flag) {
        flags.add(flag);
    }

    public void removeFlag(int flag) {
        flags.remove(flag);
    }

    /**
     * Only flips the stored facing between 0 and 1: no camera is reopened here, unlike the SDK,
     * which switches the live camera.
     */
    public int switchCamera() {
        cameraFacing = 1 - cameraFacing;
        return cameraFacing;
    }

    public void startRecord(String url) {
        this.url = url;
        URI uri = URI.create(url);
        int bitrate = ((Number) config.get("initial-video-bitrate")).intValue();
        new Thread(() -> {
            Socket connection = new Socket();
            try {
                connection.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 5000);
            } catch (UnknownHostException e) {
                error(-101);
                return;
            } catch (SocketTimeoutException e) {
                error(-110);
                return;
            } catch (IOException e) {
                error(-111);
                return;
            }
            socket = connection;
            status(1);
            status(2);
            send(connection, bitrate);
        }).start();
    }

    /** Sends bitrate / 8 bytes a second in tenths, counting what went out in each second. */
    private void send(Socket connection, int bitrate) {
        // Zeroed filler bytes go out with no RTMP handshake or encoded video, whereas the SDK
        // pushes a real RTMP stream. At 800000 bits/s each tenth is 800000 / 80 = 10000 bytes.
        byte[] tenth = new byte[bitrate / 80];
        long second = System.currentTimeMillis();
        long tick = second;
        long sent = 0;
        try {
            OutputStream out = connection.getOutputStream();
            while (socket == connection) {
                out.write(tenth);
                sent += tenth.length;
                tick += 100;
                Thread.sleep(Math.max(0, tick - System.currentTimeMillis()));
                if (tick - second >= 1000) {
                    reporter.setBytesLastSecond(sent);
                    sent = 0;
                    second = tick;
                }
            }
        } catch (IOException | InterruptedException e) {
            if (socket == connection) {
                socket = null;
                status(4);
            }
        }
        reporter.setBytesLastSecond(0);
    }

    private void status(int status) {
        mainHandler.post(() -> {
            if (networkStatusListener != null) {
                networkStatusListener.onConnectionStatusChange(status);
            }
        });
    }

    private void error(int code) {
        mainHandler.post(() -> {
            if (errorListener != null) {
                errorListener.onError(code);
            }
        });
    }

    public void stopRecord() {
        Socket connection = socket;
        socket = null;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void reset() {
        config = null;
        surface = null;
    }

    public void release() {
        stopRecord();
        reset();
        context = null;
        recordStatusListener = null;
        networkStatusListener = null;
        errorListener = null;
    }

    public AlivcRecordReporter getRecordReporter() {
        return reporter;
    }

    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        recordStatusListener = listener;
    }

    public void setOnNetworkStatusListener(OnNetworkStatusListener listener) {
        networkStatusListener = listener;
    }

    public void setOnRecordErrorListener(OnLiveRecordErrorListener listener) {
        errorListener = listener;
    }
}
