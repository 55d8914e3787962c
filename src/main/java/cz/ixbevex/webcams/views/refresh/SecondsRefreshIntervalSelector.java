/*
 * Defines a refresh-interval picker in 2-second steps from 1 to 30, covering 2 s to 60 s, with no
 * manual option. Callers exchange milliseconds, converted through the inherited stepCount at 2000
 * ms per step. formatValue labels each step.
 */
package cz.ixbevex.webcams.views.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

public class SecondsRefreshIntervalSelector extends RefreshIntervalSelector {

    public SecondsRefreshIntervalSelector(Context context) {
        super(context);
    }

    public SecondsRefreshIntervalSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecondsRefreshIntervalSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected String formatValue(float value) {
        float seconds = value * getStepValue();
        // Step 4 reads "8 s"; the top step, 30, reaches 60 seconds and reads "1 min".
        if (seconds < 60) {
            return String.format("%d %s", (int) seconds, "s");
        }
        return String.format("%d %s", ((int)seconds / 60), "min");
    }

    @Override
    protected boolean hasManualOption() {
        return false;
    }

    @Override
    protected Border getBorder() {
        return new Border(16);
    }

    @Override
    protected int getCurrentValue() {
        return this.stepCount * 2 * 1000;
    }

    @Override
    protected int getMaxValue() {
        return 30;
    }

    @Override
    protected int getMinValue() {
        return 1;
    }

    @Override
    protected int getStepValue() {
        return 2;
    }

    @Override
    public void setCurrentValue(int current) {
        // Passes whole seconds, so 8000 ms becomes 8.
        super.setCurrentValue(current / 1000);
    }

}
