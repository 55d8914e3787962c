/*
 * Reopens the configuration screen for an already placed widget, filling the inherited settings
 * fields from intent extras and showing the save button. The result defaults to canceled with the
 * widget id attached, and an invalid id closes the screen at once. Saving stores the settings,
 * reports success, finishes and then pushes a widget update.
 */
package cz.elromex.webcamviewer.app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cz.elromex.webcamviewer.app.R;
import cz.ixbevex.webcams.widget.configure.BaseWidgetActivity;

/**
 * The screen for changing the configuration of an existing widget.
 */
public class WvWidgetReConfigure extends BaseWidgetActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        Bundle extras = getIntent().getExtras();

        setTitle(extras.getString("name"));

        // A missing id extra reads as 0, which equals INVALID_APPWIDGET_ID, so the screen finishes
        // below.
        appWidgetId = extras.getInt("appWidgetId");
        // Missing color extras fall back to white text and the widget background color resource.
        textColor = extras.getInt("textColor", ContextCompat.getColor(this, R.color.white));
        backgroundColor = extras.getInt("backgroundColor", ContextCompat.getColor(this, R.color.widget_background));
        interval = extras.getInt("interval");
        widgetTopBarHide = extras.getBoolean("widgetTopBarHide");

        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the canceled result first means backing out or finishing early reports no
        // change.
        setResult(RESULT_CANCELED, resultIntent);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)  {
            finish();
        } else {
            setContentView(R.layout.widget_configure);
            findViewById(R.id.saveWidgetConfiguration).setVisibility(View.VISIBLE);

            // The icon backgrounds are cast to GradientDrawable so their fill can show the current
            // colors.
            textColorDrawable = (GradientDrawable)findViewById(R.id.text_color_icon).getBackground();
            textColorDrawable.setColor(textColor);
            backgroundColorDrawable = (GradientDrawable)findViewById(R.id.background_color_icon).getBackground();
            backgroundColorDrawable.setColor(backgroundColor);

            setupColors();
            setupInterval();
            widgetTopBarHideCheckBox.setChecked(widgetTopBarHide);

            findViewById(R.id.text_color).setOnClickListener(this);
            findViewById(R.id.background_color).setOnClickListener(this);
            findViewById(R.id.saveWidgetConfiguration).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Settings are saved before the OK result; the update still runs after
                    // finish(), which does not stop this method.
                    saveConfiguration();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    applyWidgetUpdate();
                }
            });
        }
    }

}
