/*
 * Defines a refresh-interval picker in whole minutes, one minute per step from 1 to 30, with no
 * manual option. Callers exchange milliseconds: getCurrentValue multiplies the inherited stepCount
 * by 60000, and setCurrentValue divides by 60000 before handing minutes to the base class.
 */
package cz.ixbevex.webcams.views.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

public class ListRefreshIntervalSelector extends RefreshIntervalSelector {

    public ListRefreshIntervalSelector(Context context) {
        super(context);
    }

    public ListRefreshIntervalSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListRefreshIntervalSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected String formatValue(float value) {
        // Step value 5 reads "5 min"; the cast drops any fraction of the float.
        return String.format("%d %s", (int) (value * getStepValue()), "min");
    }

    @Override
    protected boolean hasManualOption() {
        return false;
    }

    @Override
    protected Border getBorder() {
        return new Border(7);
    }

    @Override
    protected int getCurrentValue() {
        return this.stepCount * 1 * 60000;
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
        return 1;
    }

    @Override
    public void setCurrentValue(int current) {
        // Integer division truncates, so 90000 ms becomes 1 minute.
        super.setCurrentValue(current / 60000);
    }

}
