/*
 * An ImageView that ignores the height it is offered and measures itself as 0.54 times the size of
 * its width spec. For example, a width of 1000 px gives a height of 540 px.
 */
package cz.ixbevex.webcams.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 *  This class measures itself with a height of 0.54 times its width.
 *
 */
public class FixedRatioImageView extends AppCompatImageView {

    public FixedRatioImageView(Context context) {
        super(context);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        // The cast truncates, so a width of 333 gives 179.82, which becomes 179. Only the size of
        // the spec is read, never its mode.
        height = (int) (View.MeasureSpec.getSize(widthMeasureSpec) * 0.54f);
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
