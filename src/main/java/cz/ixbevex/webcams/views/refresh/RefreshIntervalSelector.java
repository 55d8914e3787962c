/*
 * A custom slider view that draws a grey track, a tick at the subclass's border value, a knob at
 * the selected step and the step's label. The subclass supplies the range, the step size and the
 * value formatting. stepCount holds the selected step. Touches move it within the minimum and
 * maximum, while setCurrentValue converts a scale value into a step. getSelectedValue returns
 * whatever the subclass computes from that step.
 */
package cz.ixbevex.webcams.views.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider over whole steps from getMinValue to getMaxValue. It shows the selected step's label,
 * and a tick at the border value. Subclasses convert steps to milliseconds.
 */
public abstract class RefreshIntervalSelector extends View {
    /**
     * A value on the subclass's scale (seconds or minutes) that the slider marks with a tick.
     */
    protected static class Border {
        /**
         * Drawn at value divided by getStepValue. For example, a border of 30 with a step of 5
         * sits at step 6.
         */
        final int value;

        public Border(int value) {
            this.value = value;
        }
    }

    /**
     * The selected step, in the same units as getMinValue and getMaxValue.
     */
    protected int stepCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RefreshIntervalSelector(Context context) {
        this(context, null);
    }

    public RefreshIntervalSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshIntervalSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 16 scaled pixels, so the label follows the user's font size setting.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        // getMinValue runs here, during the super constructor, before the subclass's own fields
        // are set, so it must not depend on them.
        stepCount = getMinValue();
    }

    protected abstract String formatValue(float value);

    protected abstract boolean hasManualOption();

    protected abstract Border getBorder();

    protected abstract int getCurrentValue();

    protected abstract int getMaxValue();

    protected abstract int getMinValue();

    protected abstract int getStepValue();

    /**
     * Takes a value on the subclass's scale and selects the step it falls in.
     */
    public void setCurrentValue(int current) {
        int lowest = hasManualOption() ? 0 : getMinValue();
        // Integer division picks the step the value falls in, and the result is clamped. For
        // example, with a step of 5, a minimum of 1 and a maximum of 12, a value of 37 gives 7 and
        // a value of 100 gives 12. Step 0 is reachable only when the subclass has a manual option.
        stepCount = Math.max(lowest, Math.min(getMaxValue(), current / getStepValue()));
        invalidate();
    }

    /**
     * The selected interval in milliseconds.
     */
    public int getSelectedValue() {
        // The subclass turns stepCount into milliseconds.
        return getCurrentValue();
    }

    public String getLabel() {
        return formatValue(stepCount);
    }

    private float xOf(float step) {
        float padding = getHeight() / 4f;
        // Leaves a quarter of the height as padding at each side and maps the steps linearly. For
        // example, with width 400, height 80, minimum 1 and maximum 11, step 6 is at 20 + 360 * 5
        // / 10 = 200.
        return padding + (getWidth() - 2 * padding) * (step - getMinValue()) / (getMaxValue() - getMinValue());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for four text sizes, enough for the label row and the track below it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (paint.getTextSize() * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float line = getHeight() * 0.75f;
        paint.setColor(Color.GRAY);
        // The track runs 4 px thick, three quarters of the way down the view.
        canvas.drawRect(xOf(getMinValue()), line - 2, xOf(getMaxValue()), line + 2, paint);
        float border = xOf(getBorder().value / (float) getStepValue());
        canvas.drawRect(border - 2, line - 12, border + 2, line + 12, paint);
        paint.setColor(Color.rgb(0, 121, 107));
        // The knob's radius is an eighth of the height.
        canvas.drawCircle(xOf(stepCount), line, getHeight() / 8f, paint);
        // The label sits above the track, starting where the track starts.
        canvas.drawText(getLabel(), xOf(getMinValue()), paint.getTextSize() * 1.2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float padding = getHeight() / 4f;
        // This is the inverse of xOf. Math.max(1, ...) avoids dividing by zero when the view is
        // narrower than its padding.
        float fraction = (event.getX() - padding) / Math.max(1, getWidth() - 2 * padding);
        // The fraction is clamped to 0..1 and rounded to the nearest step, so a touch always lands
        // between the minimum and maximum and never on the manual step 0.
        stepCount = Math.round(getMinValue() + Math.max(0, Math.min(1, fraction)) * (getMaxValue() - getMinValue()));
        invalidate();
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }
}
