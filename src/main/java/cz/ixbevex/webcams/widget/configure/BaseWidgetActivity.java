/*
 * Configuration screen for a home-screen widget. onCreate reads the widget id and its current
 * settings from the intent extras, fills in the form and sets RESULT_CANCELED in advance. The
 * colour rows open a list of named colours that updates the fields and icons. saveWidget writes
 * every setting under keys ending in the widget id, returns RESULT_OK, finishes and broadcasts an
 * update so the provider redraws that widget.
 */
package cz.ixbevex.webcams.widget.configure;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.settings.WidgetSettings;
import cz.ixbevex.webcams.views.refresh.MinutesRefreshIntervalSelector;
import cz.ixbevex.webcams.widget.WebCamsWidgetProvider;
import cz.elromex.webcamviewer.app.R;

/**
 * The widget's settings form: text and background colours (0 leaves the widget's own), refresh
 * interval and the top bar. The result is RESULT_CANCELED until the settings are saved.
 */
public class BaseWidgetActivity extends AppCompatActivity implements View.OnClickListener {
    protected static BaseWidgetActivity instance;

    protected int appWidgetId;
    protected int textColor;
    protected int backgroundColor;
    protected int interval;
    protected boolean widgetTopBarHide;
    protected Intent resultIntent;
    protected GradientDrawable textColorDrawable;
    protected GradientDrawable backgroundColorDrawable;
    protected CheckBox widgetTopBarHideCheckBox;
    private MinutesRefreshIntervalSelector intervalSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_configure);
        // Without extras, an empty bundle makes each read below fall back to its default: 0, false
        // or INVALID_APPWIDGET_ID.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // These starting values use keys without the widget id. A missing colour reads as 0, which
        // means unset.
        textColor = extras.getInt("widget_textColor");
        backgroundColor = extras.getInt("widget_backgroundColor");
        interval = extras.getInt("widget_interval");
        widgetTopBarHide = extras.getBoolean("widget_widgetTopBarHide");

        resultIntent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Set before anything else, so leaving the screen without saving reports the widget as
        // cancelled to the host.
        setResult(RESULT_CANCELED, resultIntent);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not return from onCreate, so the views below are still set up.
            finish();
        }

        // mutate() gives each icon its own drawable, so setting a colour does not change other
        // views that share the same background.
        textColorDrawable = (GradientDrawable) findViewById(R.id.text_color_icon).getBackground().mutate();
        backgroundColorDrawable = (GradientDrawable) findViewById(R.id.background_color_icon).getBackground().mutate();
        widgetTopBarHideCheckBox = findViewById(R.id.widgetTopBarHideCheckBox);
        intervalSelector = findViewById(R.id.widgetIntervalSelector);
        setupColors();
        setupInterval();
        widgetTopBarHideCheckBox.setChecked(widgetTopBarHide);
        findViewById(R.id.text_color).setOnClickListener(this);
        findViewById(R.id.background_color).setOnClickListener(this);
    }

    /**
     * Shows the colours on their icons; an unset colour shows the widget's default.
     */
    protected void setupColors() {
        // A colour of 0 is unset and shows the default colour instead, while the stored value
        // stays 0.
        textColorDrawable.setColor(textColor != 0 ? textColor : ContextCompat.getColor(this, R.color.white));
        backgroundColorDrawable.setColor(backgroundColor != 0 ? backgroundColor
                : ContextCompat.getColor(this, R.color.widget_background));
    }

    protected void setupInterval() {
        intervalSelector.setCurrentValue(interval);
    }

    @Override
    public void onClick(View view) {
        final boolean text = view.getId() == R.id.text_color;
        // Clicks on any other view are ignored.
        if (!text && view.getId() != R.id.background_color) {
            return;
        }
        // The colour values and the names in widget_color_names are parallel arrays, so the tapped
        // index picks the matching colour.
        final int[] colors = getResources().getIntArray(R.array.widget_colors);
        new MaterialDialog.Builder(this).title(text ? R.string.text_colour : R.string.background_colour)
                .items(R.array.widget_color_names).itemsCallback((dialog, itemView, which, name) -> {
                    if (text) {
                        textColor = colors[which];
                    } else {
                        backgroundColor = colors[which];
                    }
                    setupColors();
                }).show();
    }

    /**
     * Stores the form's settings for this widget.
     */
    protected void saveConfiguration() {
        // The interval is read from the selector only at save time. Until then the field holds the
        // value from the intent.
        interval = intervalSelector.getSelectedValue();
        widgetTopBarHide = widgetTopBarHideCheckBox.isChecked();
        // Each key ends in the widget id, so each widget keeps its own settings.
        WidgetSettings.edit(this)
                .putInt("widget_textColor" + appWidgetId, textColor)
                .putInt("widget_backgroundColor" + appWidgetId, backgroundColor)
                .putInt("widget_interval" + appWidgetId, interval)
                .putBoolean("widget_widgetTopBarHide" + appWidgetId, widgetTopBarHide)
                .apply();
    }

    /**
     * Asks the provider to redraw the widget from its settings.
     */
    protected void applyWidgetUpdate() {
        // Sent directly to WebCamsWidgetProvider for this widget id only.
        sendBroadcast(new Intent(this, WebCamsWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId}));
    }

    /**
     * Saves the settings, with the webcam's name and image address when one is given, then
     * updates the widget and finishes with RESULT_OK.
     */
    public void saveWidget(WebCam webCam) {
        if (webCam != null) {
            WidgetSettings.edit(this).putString("widget_name" + appWidgetId, webCam.getName())
                    .putString("widget_url" + appWidgetId, webCam.getImageUrl()).apply();
        }
        // The settings are written before the update is broadcast, so the provider reads the new
        // values.
        saveConfiguration();
        setResult(RESULT_OK, resultIntent);
        finish();
        // finish() only schedules the close, so this broadcast still runs.
        applyWidgetUpdate();
    }
}
