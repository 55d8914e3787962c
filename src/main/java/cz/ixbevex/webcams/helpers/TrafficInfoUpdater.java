package cz.ixbevex.webcams.helpers;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

/**
 * Shows, once a second, the bytes received in the last second and in all since start().
 */
public class TrafficInfoUpdater implements Runnable {
    private final TextView trafficInfo;
    private final TextView loadingTrafficInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startBytes;
    private long lastBytes;

    public TrafficInfoUpdater(TextView trafficInfo, TextView loadingTrafficInfo) {
        this.trafficInfo = trafficInfo;
        this.loadingTrafficInfo = loadingTrafficInfo;
    }

    private static long receivedBytes() {
        return Math.max(0, TrafficStats.getTotalRxBytes());
    }

    public void start() {
        startBytes = receivedBytes();
        lastBytes = startBytes;
        handler.removeCallbacks(this);
        handler.postDelayed(this, 1000);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        long bytes = receivedBytes();
        String text = Formatter.formatShortFileSize(trafficInfo.getContext(), bytes - lastBytes) + "/s ("
                + Formatter.formatShortFileSize(trafficInfo.getContext(), bytes - startBytes) + ")";
        lastBytes = bytes;
        trafficInfo.setText(text);
        loadingTrafficInfo.setText(text);
        handler.postDelayed(this, 1000);
    }
}
