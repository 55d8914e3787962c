/*
 * An info panel with a title and a message, built by inflating a small layout into this
 * FrameLayout. Every constructor goes through initViews, which reads an optional title, an
 * optional message and a visibility flag from styled XML attributes. After that, the setters
 * change the text or visibility of the title or message alone.
 */
package cz.ixbevex.webcams.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.ixbevex.webcams.Styleables;
import cz.elromex.webcamviewer.app.R;

/**
 * A simple info layout.
 *
 */
public class SimpleInfoLayout extends FrameLayout {

    private TextView titleView;

    private TextView messageView;

    public SimpleInfoLayout(Context context) {
        super(context);
        initViews(context, null);
    }

    public SimpleInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SimpleInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below work.
        LayoutInflater.from(context).inflate(R.layout.simple_info_layout, this, true);

        titleView = findViewById(R.id.infoLayoutTitle);
        messageView = findViewById(R.id.infoLayoutMessage);

        // With the one-argument constructor attrs is null, so every read below returns its
        // default.
        final TypedArray themeAttrs = context.getTheme().obtainStyledAttributes(attrs, Styleables.SimpleInfoLayout, 0, 0);
        try {
            // Index 1 supplies the title and index 0 the message. A missing value returns null and
            // leaves the text from the layout unchanged.
            String title = themeAttrs.getString(1);
            if (title != null) {
                setTitle(title);
            }

            String message = themeAttrs.getString(0);
            if (message != null) {
                setMessage(message);
            }

            // The default is true, so the whole layout is hidden only when the attribute is
            // explicitly false.
            boolean isVisible = themeAttrs.getBoolean(2, true);
            if (!isVisible) {
                setVisibility(View.GONE);
            }

        } finally {
            // The attribute array is recycled even if one of the reads or setters above throws.
            themeAttrs.recycle();
        }
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * This affects only the message view, not this layout or its title.
     */
    public void setMessageVisibility(int visibility) {
        messageView.setVisibility(visibility);
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * This affects only the title view. The message and the layout itself keep their visibility.
     */
    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

}
