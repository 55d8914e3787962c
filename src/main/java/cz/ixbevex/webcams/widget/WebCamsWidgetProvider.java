/*
 * Drives each webcam home-screen widget. It builds the widget's views from its stored settings,
 * loads the camera image, and schedules a repeating alarm whose broadcast returns to this
 * provider. onUpdate and options changes rebuild the views and restart the alarm. Alarm firings
 * and refresh taps arrive in onReceive as the manual-refresh action and rebuild the views without
 * touching the alarm. Image and configure taps also pass through onReceive, which opens the
 * matching activity.
 */
package cz.ixbevex.webcams.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.target.Target;

import cz.ixbevex.webcams.glide.WebCamUrlModel;
import cz.ixbevex.webcams.settings.WidgetSettings;
import cz.ixbevex.webcams.utils.DateUtils;
import cz.ixbevex.webcams.widget.configure.WebCamsWidgetReConfigure;
import cz.ixbevex.webcams.widget.detail.DetailActivity;
import cz.elromex.webcamviewer.app.R;

import java.util.concurrent.TimeUnit;

/**
 * WebCams Widget.
 */
public class WebCamsWidgetProvider extends AppWidgetProvider {

    /**
     * The intent's own URI is copied into its data so that intents for different widget ids are
     * not equal under Intent matching. Without it, every widget would share one PendingIntent for
     * request code 0, and FLAG_UPDATE_CURRENT would overwrite the other widgets' extras.
     */
    private PendingIntent createActionIntent(Context context, int widgetId, String action) {

        Intent intent = new Intent(context, WebCamsWidgetProvider.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Rebuilds the same manual-refresh PendingIntent that updateWidget scheduled. AlarmManager
     * matches alarms by intent equality, so the action, data and widget id must be built
     * identically.
     */
    private void cancelAlarm(Context context, int widgetId) {
        AlarmManager alarmManager =
                (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent manualUpdateIntent = createActionIntent(context.getApplicationContext(), widgetId,
                    "cz.elromex.webcamviewer.app.widget.MANUAL_REFRESH_ACTION");
            alarmManager.cancel(manualUpdateIntent);
        }
    }

    /**
     * onUpdate and options changes pass restartScheduler=true. The manual-refresh path passes
     * updateNow=true, which hides the refresh button until the image listener shows it again.
     */
    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager, int appWidgetId,
                              boolean restartScheduler, boolean updateNow) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // Manually refresh
        final PendingIntent manualUpdateIntent = createActionIntent(context, appWidgetId,  "cz.elromex.webcamviewer.app.widget.MANUAL_REFRESH_ACTION");

        // Widget settings
        final String widgetName = WidgetSettings.getString(context, appWidgetId, "widget_name");
        final String widgetUrl = WidgetSettings.getString(context, appWidgetId, "widget_url");
        // Text and background colours of 0 are treated as unset below and leave the layout's own
        // colours in place.
        final int widgetTextColor = WidgetSettings.getInt(context, appWidgetId, "widget_textColor");
        final int widgetBackgroundColor = WidgetSettings.getInt(context, appWidgetId, "widget_backgroundColor");
        // Interval in milliseconds, the unit setRepeating expects; 0 means no automatic refresh.
        final int widgetInterval = WidgetSettings.getInt(context, appWidgetId, "widget_interval");
        final boolean widgetTopBarHide = WidgetSettings.getBoolean(context, appWidgetId, "widget_widgetTopBarHide");

        // Hide the refresh button while refreshing
        remoteViews.setViewVisibility(R.id.widgetUpdateButton, updateNow ? View.GONE : View.VISIBLE);

        remoteViews.setOnClickPendingIntent(R.id.widgetWebCamImage,
                createActionIntent(context, appWidgetId, "cz.elromex.webcamviewer.app.widget.DETAIL_ACTIVITY_ACTION"));
        remoteViews.setOnClickPendingIntent(R.id.widgetConfigureButton,
                createActionIntent(context, appWidgetId, "cz.elromex.webcamviewer.app.widget.RECONFIGURATION_ACTIVITY_ACTION"));
        remoteViews.setOnClickPendingIntent(R.id.widgetUpdateButton, manualUpdateIntent);

        // Sets name
        remoteViews.setTextViewText(R.id.widgetTitle, widgetName);

        // Set colors
        if (widgetTextColor != 0) {
            remoteViews.setTextColor(R.id.widgetTitle, widgetTextColor);
            remoteViews.setTextColor(R.id.widgetUpdateTime, widgetTextColor);
            remoteViews.setTextColor(R.id.widgetRefreshInfoText, widgetTextColor);
            remoteViews.setInt(R.id.widgetConfigureButton, "setColorFilter", widgetTextColor);
        }
        if (widgetBackgroundColor != 0) {
            remoteViews.setInt(R.id.widgetUpdateButton, "setColorFilter", widgetBackgroundColor);
            remoteViews.setInt(R.id.widgetButtonsContainer, "setBackgroundColor", widgetBackgroundColor);
            remoteViews.setInt(R.id.widgetBackgroundLayout, "setBackgroundColor", widgetBackgroundColor);
        }

        remoteViews.setViewVisibility(R.id.widgetButtonsContainer, widgetTopBarHide ? View.GONE : View.VISIBLE);

        // Scheduler
        if (restartScheduler) {
            // The old alarm is cancelled first so that a changed interval does not leave a second
            // repeating alarm firing.
            cancelAlarm(context, appWidgetId);
            if (widgetInterval != 0) {

                // Start with the next second
                AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // The first firing is one second after DateUtils' current time in seconds. RTC
                    // alarms do not wake a sleeping device.
                    long startTimeMillis = TimeUnit.SECONDS.toMillis(DateUtils.currentTimeSeconds() + 1L);
                    alarmManager.setRepeating(AlarmManager.RTC, startTimeMillis, widgetInterval, manualUpdateIntent);
                }

            }
        }

        // The image loads asynchronously, so the update below first shows the views with the
        // button hidden, and the listener pushes them again when loading ends.
        loadWebCamImage(context, remoteViews, appWidgetManager, appWidgetId, widgetUrl);

        // Update widget with everything
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

    }

    private void loadWebCamImage(final Context context, final RemoteViews remoteViews, final AppWidgetManager appWidgetManager,
                                 final int appWidgetId, final String webCamUrl) {
        // Both caches are skipped so that each refresh downloads a fresh frame instead of reusing
        // the last one.
        BitmapTypeRequest request = Glide.with(context.getApplicationContext())
                .load(WebCamUrlModel.fromUrl(webCamUrl))
                .asBitmap();
        request.skipMemoryCache(true);
        request.diskCacheStrategy(DiskCacheStrategy.NONE);
        request.listener(new RequestListener<GlideUrl, Bitmap>() {

            @Override
            public boolean onResourceReady(Bitmap resource, GlideUrl model, Target<Bitmap> target, boolean isFromMemoryCache,
                             boolean isFirstResource) {
                // Only a successful load stamps the update time, in 24-hour or 12-hour form
                // following the device setting.
                remoteViews.setTextViewText(R.id.widgetUpdateTime,
                        DateUtils.formatNow(DateFormat.is24HourFormat(context.getApplicationContext()) ?
                                "HH:mm:ss" : "K:mm a"));
                return finishUpdate();
            }

            @Override
            public boolean onException(Exception e, GlideUrl model, Target<Bitmap> target, boolean isFirstResource) {
                // The button is restored on failure too, so a failed download does not leave the
                // widget without its refresh button.
                return finishUpdate();
            }

            private boolean finishUpdate() {
                remoteViews.setViewVisibility(R.id.widgetUpdateButton, View.VISIBLE);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                // Returning false lets Glide go on to deliver the result to the AppWidgetTarget,
                // which works on the same RemoteViews.
                return false;
            }

        });
        request.into(new AppWidgetTarget(context.getApplicationContext(), remoteViews, R.id.widgetWebCamImage,
                720, 720, new int[]{appWidgetId}));
    }

    @Override
    public void onAppWidgetOptionsChanged(final Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Size or option changes rebuild the views and restart the alarm without marking a refresh
        // as in progress.
        updateWidget(context, appWidgetManager, appWidgetId, true, false);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int widgetId : appWidgetIds) {
            // Without this, deleted widgets would keep their repeating alarms firing for ids that
            // no longer exist.
            cancelAlarm(context, widgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the others;
        // the custom actions are handled after it.
        super.onReceive(context, intent);

        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        String intentAction = intent.getAction();

        Intent intentActivity;
        switch (intentAction) {
            case "cz.elromex.webcamviewer.app.widget.RECONFIGURATION_ACTIVITY_ACTION":
                intentActivity = new Intent(context, WebCamsWidgetReConfigure.class);
                intentActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                intentActivity.putExtra("widget_name", WidgetSettings.getString(context, appWidgetId, "widget_name"));
                intentActivity.putExtra("widget_interval", WidgetSettings.getInt(context, appWidgetId, "widget_interval"));
                intentActivity.putExtra("widget_widgetTopBarHide", WidgetSettings.getBoolean(context, appWidgetId, "widget_widgetTopBarHide"));

                // Colours are forwarded only when set, so the reconfiguration screen sees a
                // missing extra rather than 0.
                int textColor = WidgetSettings.getInt(context, appWidgetId, "widget_textColor");
                if (textColor != 0) {
                    intentActivity.putExtra("widget_textColor", textColor);
                }

                int backgroundColor = WidgetSettings.getInt(context, appWidgetId, "widget_backgroundColor");
                if (backgroundColor != 0) {
                    intentActivity.putExtra("widget_backgroundColor", backgroundColor);
                }
                break;
            case "cz.elromex.webcamviewer.app.widget.DETAIL_ACTIVITY_ACTION":
                intentActivity = new Intent(context, DetailActivity.class);

                intentActivity.putExtra("widget_name", WidgetSettings.getString(context, appWidgetId, "widget_name"));
                intentActivity.putExtra("widget_url", WidgetSettings.getString(context, appWidgetId, "widget_url"));
                break;
            case "cz.elromex.webcamviewer.app.widget.MANUAL_REFRESH_ACTION":
                // Alarm firings and refresh taps both land here; the alarm is left running, and
                // the button stays hidden until the image finishes.
                updateWidget(context, AppWidgetManager.getInstance(context),
                        appWidgetId, false, true);
                return;
            default:
                // Any other action, including broadcasts that super has already handled, ends here
                // without starting an activity.
                return;
        }

        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentActivity);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Each listed widget is rebuilt and restarts its alarm from its own stored interval.
            updateWidget(context, appWidgetManager, appWidgetId, true, false);
        }
    }

}
