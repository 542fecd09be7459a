/* Stand-in for the live-push SDK's DataStatistics: calls its report listener every interval (ms) until stop. */
package com.duanqu.qupai.logger;

import java.util.Timer;
import java.util.TimerTask;

public class DataStatistics {
    private final int interval;
    private ReportListener reportListener;
    private Timer timer;

    public DataStatistics(int interval) {
        this.interval = interval;
    }

    public void setReportListener(ReportListener listener) {
        reportListener = listener;
    }

    public void start() {
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (reportListener != null) {
                    reportListener.onInfoReport();
                }
            }
        }, interval, interval);
    }

    public void stop() {
        timer.cancel();
        timer = null;
    }

    public interface ReportListener {
        void onInfoReport();
    }
}
