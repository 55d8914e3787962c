// Stand-in for the clock.text.view.timer library: outside code that is not served.
package clock.text.view.timer;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalTimeClock {
    public interface TimeSource {
        Date getTime();
    }

    private final TextView view;
    private final TimeSource source;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            Date time = source.getTime();
            view.setText(time == null ? "" : new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time));
            handler.postDelayed(this, 1000);
        }
    };

    public LocalTimeClock(TextView view, TimeSource source) { this.view = view; this.source = source; }

    public void start() {
        handler.removeCallbacks(tick);
        tick.run();
    }

    public void stop() { handler.removeCallbacks(tick); }
}
