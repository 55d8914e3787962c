/*
 * Robolectric tests of the webcam home-screen widget: the configure screen, the provider's
 * alarm-driven refresh, the intents behind the widget's buttons, and the reconfigure screen.
 * Before each test a widget for WebCamsWidgetProvider is placed through the shadow
 * AppWidgetManager. The ServedFolder rule supplies URLs for the images the widget loads. Settings
 * are stored per widget under a key name followed by the widget id, either by the screens or
 * written directly by a test. Image loading finishes later, so assertions on it poll with waitFor.
 */
package cz.ixbevex.webcams.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import cz.ixbevex.webcams.TestSupport.ServedFolder;
import cz.ixbevex.webcams.activities.MainActivity;
import cz.ixbevex.webcams.settings.WidgetSettings;
import cz.ixbevex.webcams.views.refresh.MinutesRefreshIntervalSelector;
import cz.ixbevex.webcams.widget.configure.WebCamsWidgetConfigure;
import cz.ixbevex.webcams.widget.configure.WebCamsWidgetReConfigure;
import cz.ixbevex.webcams.widget.detail.DetailActivity;
import cz.elromex.webcamviewer.app.R;

import static cz.ixbevex.webcams.TestSupport.start;
import static cz.ixbevex.webcams.TestSupport.choose;
import static cz.ixbevex.webcams.TestSupport.insertWebCam;
import static cz.ixbevex.webcams.TestSupport.jpeg;
import static cz.ixbevex.webcams.TestSupport.nextDialog;
import static cz.ixbevex.webcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Rule
    public ServedFolder server = new ServedFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the widget and alarm services let the tests create widgets, read their rendered
     * views, and inspect or fire scheduled alarms.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private int widgetId;

    @Before
    public void placeWidget() throws Exception {
        // Runs before each test, so every test works on a freshly created widget id.
        widgetId = widgets.createWidget(WebCamsWidgetProvider.class, R.layout.widget_layout);
    }

    private WebCamsWidgetConfigure configure() {
        // The widget id travels as EXTRA_APPWIDGET_ID; started without it, the screen finishes at
        // once, as the second test checks.
        return start(WebCamsWidgetConfigure.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    }

    private View widget(int id) {
        // The view is read anew on each call, so it reflects the widget's latest update.
        return widgets.getViewFor(widgetId).findViewById(id);
    }

    private void click(int id) {
        widget(id).performClick();
        // Idling runs whatever the click queued on the main looper before the test inspects the
        // result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configureSavesTheTappedWebCamWithTheFormsSettingsAndShowsIt() {
        WebCamsWidgetConfigure empty = configure();
        // With no saved webcams the placeholder shows, and its button opens MainActivity.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.widgetEmptyListPlaceholder).getVisibility());
        empty.findViewById(R.id.widgetEmptyListButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        // The credentials u and p are put into the URL's user part, and the stored widget_url
        // keeps them unchanged.
        String url = server.url("/auth/u/p/cam.jpg").replace("://", "://u:p@");
        insertWebCam(context, "Lake", false, url, 0, 0);
        WebCamsWidgetConfigure form = configure();
        form.findViewById(R.id.text_color).performClick();
        // Text colour option 3 is stored as 0xFFD32F2F; the background colour is never chosen and
        // stays 0.
        choose(nextDialog(null), 3);
        ((MinutesRefreshIntervalSelector) form.findViewById(R.id.widgetIntervalSelector)).setCurrentValue(600000);
        form.findViewById(R.id.widgetTopBarHideCheckBox).performClick();
        RecyclerView list = form.findViewById(R.id.widgetWebCamSelectionList);
        // Tapping the first webcam saves the form and finishes with RESULT_OK. The 600000 ms
        // becomes the alarm interval, and the hidden top bar leaves the buttons container GONE.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(widgetId, shadowOf(form).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Lake", WidgetSettings.getString(context, widgetId, "widget_name"));
        assertEquals(url, WidgetSettings.getString(context, widgetId, "widget_url"));
        assertEquals(0xFFD32F2F, WidgetSettings.getInt(context, widgetId, "widget_textColor"));
        assertEquals(0, WidgetSettings.getInt(context, widgetId, "widget_backgroundColor"));
        assertEquals(600000, alarms.peekNextScheduledAlarm().interval);
        assertEquals("Lake", ((TextView) widget(R.id.widgetTitle)).getText().toString());
        assertEquals(0xFFD32F2F, ((TextView) widget(R.id.widgetTitle)).getCurrentTextColor());
        assertEquals(View.GONE, widget(R.id.widgetButtonsContainer).getVisibility());
        // The wait ends only when the image is decoded and the update time is filled in.
        waitFor(() -> ((ImageView) widget(R.id.widgetWebCamImage)).getDrawable() != null
                && !((TextView) widget(R.id.widgetUpdateTime)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, widget(R.id.widgetUpdateButton).getVisibility());
    }

    @Test
    public void leavingCancelsAndAnInvalidIdFinishesAtOnce() {
        WebCamsWidgetConfigure form = configure();
        form.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        assertTrue(start(WebCamsWidgetConfigure.class, new Intent()).isFinishing());
    }

    @Test
    public void refreshRedrawsWithoutReArmingAndAZeroIntervalOrDeletionCancelsTheAlarm() {
        // Settings are written directly, and an options update then makes the provider draw the
        // widget and arm a repeating alarm of 300000 ms.
        WidgetSettings.edit(context).putString("widget_url" + widgetId, server.url("/none.jpg"))
                .putInt("widget_interval" + widgetId, 300000).putInt("widget_backgroundColor" + widgetId, Color.BLUE).commit();
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(widgetId, new android.os.Bundle());
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(300000, alarm.interval);
        // The interval and name change before the alarm fires. The firing redraws the widget with
        // the new name but leaves the single scheduled alarm as it is.
        WidgetSettings.edit(context).putInt("widget_interval" + widgetId, 0).putString("widget_name" + widgetId, "New").commit();
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("New", ((TextView) widget(R.id.widgetTitle)).getText().toString());
        waitFor(() -> widget(R.id.widgetUpdateButton).getVisibility() == View.VISIBLE);
        // With /none.jpg the update time stays empty even once the update button is shown.
        assertTrue(((TextView) widget(R.id.widgetUpdateTime)).getText().toString().isEmpty());

        // The next options update sees interval 0 and cancels the alarm. After re-arming with
        // 300000, onDeleted cancels the alarm as well.
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(widgetId, new android.os.Bundle());
        ShadowLooper.idleMainLooper();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        WidgetSettings.edit(context).putInt("widget_interval" + widgetId, 300000).commit();
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(widgetId, new android.os.Bundle());
        ShadowLooper.idleMainLooper();
        new WebCamsWidgetProvider().onDeleted(context, new int[]{widgetId});
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void imageTapShowsTheDetailAndConfigureButtonReconfigures() {
        WidgetSettings.edit(context).putString("widget_name" + widgetId, "Lake").putString("widget_url" + widgetId,
                server.url("/cam.jpg")).putInt("widget_interval" + widgetId, 600000).commit();
        // The image tap starts DetailActivity from the application context; the test starts it by
        // hand with that intent and waits for its image.
        click(R.id.widgetWebCamImage);
        Intent detailIntent = shadowOf(context).getNextStartedActivity();
        DetailActivity detail = start(DetailActivity.class, detailIntent);
        assertEquals("Lake", ((TextView) detail.findViewById(R.id.fullScreenName)).getText().toString());
        waitFor(() -> ((ImageView) detail.findViewById(R.id.fullScreenImage)).getDrawable() != null);

        // The configure button's intent carries no colour extra. The reconfigure screen reads the
        // saved name for its title, and it reads 600000 ms as 10 min.
        click(R.id.widgetConfigureButton);
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertFalse(intent.hasExtra("widget_textColor"));
        WebCamsWidgetReConfigure form = start(WebCamsWidgetReConfigure.class, intent);
        assertEquals("Lake", form.getSupportActionBar().getTitle());
        assertEquals("10 min", ((MinutesRefreshIntervalSelector) form.findViewById(R.id.widgetIntervalSelector)).getLabel());
        form.findViewById(R.id.widgetTopBarHideCheckBox).performClick();
        // Saving keeps the stored URL and now hides the widget's buttons.
        form.findViewById(R.id.saveWidgetConfiguration).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(WidgetSettings.getBoolean(context, widgetId, "widget_widgetTopBarHide"));
        assertEquals(server.url("/cam.jpg"), WidgetSettings.getString(context, widgetId, "widget_url"));
        assertEquals(View.GONE, widget(R.id.widgetButtonsContainer).getVisibility());
    }
}
