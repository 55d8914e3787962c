/*
 * Defines a refresh-interval picker in ten-second steps: the inherited stepCount counts 10-second
 * steps from 1 to 36, so 10 s up to 6 min, with no manual option. getCurrentValue gives callers
 * the choice in milliseconds. setCurrentValue takes milliseconds and passes whole seconds to the
 * base class. formatValue labels each step.
 */
package cz.ixbevex.webcams.views.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

public class FullScreenRefreshIntervalSelector extends RefreshIntervalSelector {

    public FullScreenRefreshIntervalSelector(Context context) {
        super(context);
    }

    public FullScreenRefreshIntervalSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenRefreshIntervalSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected String formatValue(float value) {
        // A step value of 7 gives 70 seconds, which passes the 60 check and reads "1min 10s"; 6
        // gives exactly 60 seconds, no remainder, and reads "1 min".
        float seconds = value * getStepValue();
        if (seconds < 60) {
            return String.format("%d %s", (int) seconds, "s");
        }
        int wholeSeconds = (int) seconds;
        int minutes = wholeSeconds / 60;
        int remainingSeconds = (wholeSeconds % 60);
        if (remainingSeconds > 0) {
            return String.format("%d%s %d%s", minutes, "min", remainingSeconds, "s");
        }

        return String.format("%d %s", minutes, "min");

    }

    @Override
    protected boolean hasManualOption() {
        return false;
    }

    @Override
    protected Border getBorder() {
        return new Border(60);
    }

    @Override
    protected int getCurrentValue() {
        // Each step is 10000 ms, so stepCount 3 yields 30000.
        return this.stepCount * 10 * 1000;
    }

    @Override
    protected int getMaxValue() {
        return 36;
    }

    @Override
    protected int getMinValue() {
        return 1;
    }

    @Override
    protected int getStepValue() {
        return 10;
    }

    @Override
    public void setCurrentValue(int current) {
        // Integer division truncates, so 45500 ms becomes 45 seconds.
        super.setCurrentValue(current / 1000);
    }

}
