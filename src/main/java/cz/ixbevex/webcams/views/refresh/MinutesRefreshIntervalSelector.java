/*
 * Defines a refresh-interval picker in 5-minute steps from 0 to 48, so up to 240 minutes. Step 0
 * stands for manual refresh, which is why the minimum is 0 and hasManualOption returns true.
 * Values reach callers in milliseconds through the inherited stepCount. formatValue switches from
 * minutes to hours once the total reaches 60.
 */
package cz.ixbevex.webcams.views.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import cz.elromex.webcamviewer.app.R;

public class MinutesRefreshIntervalSelector extends RefreshIntervalSelector {

    public MinutesRefreshIntervalSelector(Context context) {
        super(context);
    }

    public MinutesRefreshIntervalSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinutesRefreshIntervalSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected String formatValue(float value) {
        float minutes = value * getStepValue();
        // Step 0 is the manual choice, so its label comes from a string resource rather than
        // reading "0 min".
        if (minutes <= 0.0f) {
            return getContext().getString(R.string.manually);
        }
        if (minutes < 60) {
            return String.format("%d %s", (int) minutes, "min");
        }
        // Value 13 gives 65 minutes, shown as "1h 5m"; value 24 gives 120 minutes with no
        // remainder, shown with the plural hours string.
        int wholeMinutes = (int) minutes;
        int hours = wholeMinutes / 60;
        int remainingMinutes = (wholeMinutes % 60);
        if (remainingMinutes > 0) {
            return String.format("%d%s %d%s", hours, "h", remainingMinutes, "m");
        }

        return hours == 1 ?
                String.format("%d %s", hours, getContext().getString(R.string.hour)) :
                String.format("%d %s", hours, getContext().getString(R.string.hours));
    }

    @Override
    protected boolean hasManualOption() {
        return true;
    }

    @Override
    protected Border getBorder() {
        return new Border(60);
    }

    @Override
    protected int getCurrentValue() {
        // Each step is 300000 ms; the manual step 0 yields 0.
        return this.stepCount * 5 * 60000;
    }

    @Override
    protected int getMaxValue() {
        return 48;
    }

    @Override
    protected int getMinValue() {
        return 0;
    }

    @Override
    protected int getStepValue() {
        return 5;
    }

    @Override
    public void setCurrentValue(int current) {
        // Passes whole minutes, so 900000 ms becomes 15.
        super.setCurrentValue(current / 60000);
    }

}
