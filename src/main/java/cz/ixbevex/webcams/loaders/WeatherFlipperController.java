package cz.ixbevex.webcams.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;

import cz.ixbevex.webcams.model.UnitSystem;
import cz.ixbevex.webcams.model.WeatherForecast;
import cz.ixbevex.webcams.model.WeatherResponse;
import cz.elromex.webcamviewer.app.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads the current weather at a point from the weather address (a setting) and shows its figures
 * one after another in the flipper, flipping while resumed.
 */
public class WeatherFlipperController {
    public static final String DEFAULT_WEATHER_URL = "https://api.openweathermap.org/data/2.5/weather";
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final ViewFlipper flipper;
    private final AsyncTask<Void, Void, List<String>> task;
    private boolean resumed;

    public WeatherFlipperController(final Context context, final double latitude, final double longitude,
                                    ViewFlipper flipper) {
        this.flipper = flipper;
        flipper.stopFlipping();
        flipper.removeAllViews();
        flipper.setFlipInterval(3000);
        addPage(context.getString(R.string.please_wait));
        task = new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                return loadLines(context, latitude, longitude);
            }

            @Override
            protected void onPostExecute(List<String> lines) {
                WeatherFlipperController.this.flipper.removeAllViews();
                for (String line : lines) {
                    addPage(line);
                }
                if (resumed) {
                    WeatherFlipperController.this.flipper.startFlipping();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void addPage(String text) {
        TextView page = new TextView(flipper.getContext());
        page.setText(text);
        page.setPadding(32, 32, 32, 32);
        page.setTextSize(18);
        flipper.addView(page);
    }

    public void resume() {
        resumed = true;
        flipper.startFlipping();
    }

    public void pause() {
        resumed = false;
        flipper.stopFlipping();
    }

    public void release() {
        pause();
        task.cancel(true);
    }

    /**
     * The weather's figures, or the one line telling why it could not be loaded.
     */
    public static List<String> loadLines(Context context, double latitude, double longitude) {
        try {
            return describe(context, load(context, latitude, longitude));
        } catch (Exception e) {
            List<String> error = new ArrayList<>();
            error.add(context.getString(R.string.weather_error, String.valueOf(e.getMessage())));
            return error;
        }
    }

    private static WeatherForecast load(Context context, double latitude, double longitude) throws IOException {
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_weather_url",
                DEFAULT_WEATHER_URL);
        HttpURLConnection connection = (HttpURLConnection) new URL(String.format(Locale.ROOT,
                "%s?lat=%.6f&lon=%.6f&units=imperial", address, latitude, longitude)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(reader, WeatherResponse.class).toWeatherForecast();
        }
    }

    /**
     * Automatic units: imperial for a US locale, metric otherwise.
     */
    public static UnitSystem getUnitSystem() {
        return new UnitSystem("US".equals(Locale.getDefault().getCountry())
                ? UnitSystem.Type.IMPERIAL_MPH : UnitSystem.Type.METRIC_KMH, UnitSystem.State.DETECTED);
    }

    private static List<String> describe(Context context, WeatherForecast forecast) {
        boolean imperial = getUnitSystem().getType() == UnitSystem.Type.IMPERIAL_MPH;
        List<String> lines = new ArrayList<>();
        lines.add(context.getString(R.string.weather_temperature, imperial
                ? forecast.getTemperatureInFahrenheit() + " °F" : forecast.getTemperatureInCelsius() + " °C"));
        lines.add(context.getString(R.string.weather_feels_like, imperial
                ? forecast.getApparentTemperatureInFahrenheit() + " °F" : forecast.getApparentTemperatureInCelsius() + " °C"));
        lines.add(context.getString(R.string.weather_wind, imperial ? forecast.getWindSpeedInMph() + " mph"
                : forecast.getWindSpeedInKmh() + " km/h", DIRECTIONS[Math.round(forecast.getWindBearing() / 45f) % 8]));
        lines.add(context.getString(R.string.weather_humidity, forecast.getHumidity()));
        lines.add(context.getString(R.string.weather_pressure, Math.round(forecast.getPressure())));
        lines.add(context.getString(R.string.weather_clouds, forecast.getCloudCover()));
        lines.add(context.getString(R.string.weather_visibility, imperial
                ? forecast.getVisibilityInMiles() + " mi" : forecast.getVisibilityInKm() + " km"));
        lines.add(context.getString(R.string.weather_precipitation, imperial ? forecast.getPrecipIntensityInInch() + " in"
                : forecast.getPrecipIntensityInMm() + " mm", forecast.getPrecipType()));
        lines.add(context.getString(R.string.weather_sun, forecast.getSunrise("HH:mm"), forecast.getSunset("HH:mm")));
        return lines;
    }
}
