// Stand-in for the clock.text.view.timer library: outside code that is not served.
package clock.text.view.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import java.util.Locale;

public class ElapsedTimer {
    private final TextView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long start, elapsed;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            long s = getElapsedTime() / 1000;
            view.setText(String.format(Locale.US, s < 3600 ? "%d:%02d" : "%3$d:%1$02d:%2$02d", s / 60 % 60, s % 60, s / 3600));
            handler.postDelayed(this, 1000 - getElapsedTime() % 1000);
        }
    };

    public ElapsedTimer(TextView view) { this.view = view; }

    public void start() {
        start = SystemClock.elapsedRealtime();
        running = true;
        handler.removeCallbacks(tick);
        tick.run();
    }

    public void stop() {
        if (running) elapsed = SystemClock.elapsedRealtime() - start;
        running = false;
        handler.removeCallbacks(tick);
    }

    public long getElapsedTime() { return running ? SystemClock.elapsedRealtime() - start : elapsed; }
}
