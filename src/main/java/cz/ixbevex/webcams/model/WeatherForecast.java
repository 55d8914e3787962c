/*
 * Holds one weather reading, filled through setters, and turns its raw numbers into display
 * strings in several units. Temperatures are stored in Fahrenheit, wind speed in mph,
 * precipitation in mm, visibility in meters and sun times in epoch seconds. The getters convert
 * from those stored units. Values formatted with String.format use the device's default locale, so
 * the decimal separator can be a comma.
 */
package cz.ixbevex.webcams.model;

import android.annotation.SuppressLint;

import cz.ixbevex.webcams.utils.DateUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The lint warning is suppressed because the formatting deliberately follows the default locale.
 */
@SuppressLint("DefaultLocale")
public class WeatherForecast {

    @Retention(RetentionPolicy.SOURCE)
    public @interface PrecipType {
        String RAIN = "rain";
        String SNOW = "snow";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TextSummary {
        String CLEAR_DAY = "01d";
        String CLEAR_NIGHT = "01n";
        String PARTLY_CLOUDY_DAY = "02d";
        String PARTLY_CLOUDY_NIGHT = "02n";
        String BROKEN_CLOUDS_DAY = "04d";
        String BROKEN_CLOUDS_NIGHT = "04n";
        String SCATTERED_CLOUDS_DAY = "03d";
        String SCATTERED_CLOUDS_NIGHT = "03n";
        String SNOW_DAY = "13d";
        String SNOW_NIGHT = "13n";
        String THUNDERSTORM_DAY = "11d";
        String THUNDERSTORM_NIGHT = "11n";
        String FOG_DAY = "50d";
        String FOG_NIGHT = "50n";
        String SHOWER_RAIN_DAY = "09d";
        String SHOWER_RAIN_NIGHT = "09n";
        String RAIN_DAY = "10d";
        String RAIN_NIGHT = "10n";
    }

    /**
     * One decimal place, rounded half-up by Formatter; for example, 4.4704 becomes "4.5".
     */
    private static final String DEFAULT_FORMAT = "%.1f";

    /**
     * Until the setters are called, a new instance reports CLEAR_DAY and rain. This is what
     * remains when the source response has no weather entry or no precipitation block.
     */
    private String icon = TextSummary.CLEAR_DAY;
    private String precipType = PrecipType.RAIN;

    private int cloudCover;
    private int humidity;
    private int visibility; // in meters, -1 when unknown

    private long time;
    private long sunrise;
    private long sunset;

    private float apparentTemperature;
    private float precipIntensity;
    private float pressure;
    private float temperature;
    private float windBearing;
    private float windSpeed;

    /**
     * Converts with (F − 32) × 5 / 9. For example, 50 °F gives 18 × 5 / 9 = 10, formatted as
     * "10.0".
     */
    public String getApparentTemperatureInCelsius() {
        return String.format(DEFAULT_FORMAT, (apparentTemperature - 32) * 5F / 9F);
    }

    public String getApparentTemperatureInFahrenheit() {
        return String.format(DEFAULT_FORMAT, apparentTemperature);
    }

    public int getCloudCover() {
        return cloudCover;
    }

    public int getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Converts millimetres to inches by multiplying by 0.0393700787. For example, 2.5 mm gives
     * 0.0984, printed with two decimals as "0.10".
     */
    public String getPrecipIntensityInInch() {
        return String.format("%.2f", precipIntensity * 0.0393700787);
    }

    public String getPrecipIntensityInMm() {
        return String.format("%.2f", precipIntensity);
    }

    public String getPrecipType() {
        return precipType;
    }

    public float getPressure() {
        return pressure;
    }

    /**
     * Sunrise is stored in seconds, so it is multiplied by 1000 to get the milliseconds that
     * DateUtils.format is given.
     */
    public String getSunrise(String pattern) {
        return DateUtils.format(sunrise * 1000, pattern);
    }

    public String getSunset(String pattern) {
        return DateUtils.format(sunset * 1000, pattern);
    }

    public String getTemperatureInCelsius() {
        return String.format(DEFAULT_FORMAT, (temperature - 32) * 5F / 9F);
    }

    public String getTemperatureInFahrenheit() {
        return String.format(DEFAULT_FORMAT, temperature);
    }

    public long getTime() {
        return time;
    }

    /**
     * A value of -1 means unknown and prints as "--". Otherwise meters are divided down to
     * kilometres; for example, 10000 m gives "10.0".
     */
    public String getVisibilityInKm() {
        return (visibility != -1) ? String.format(DEFAULT_FORMAT, visibility * 0.001) : "--";
    }

    public String getVisibilityInMiles() {
        // Uses the factor from meters to miles; for example, 10000 m gives 6.2137, printed as
        // "6.2".
        return (visibility != -1) ? String.format(DEFAULT_FORMAT, visibility * 0.000621371192) : "--";
    }

    public float getWindBearing() {
        return windBearing;
    }

    /**
     * Treats the stored speed as mph. For example, 10 mph gives 16.09 km/h, printed as "16.1";
     * getWindSpeedInMs turns the same 10 mph into 4.4704, printed as "4.5".
     */
    public String getWindSpeedInKmh() {
        return String.format(DEFAULT_FORMAT, windSpeed * 1.609344);
    }

    public String getWindSpeedInMph() {
        return String.format(DEFAULT_FORMAT, windSpeed);
    }

    public String getWindSpeedInMs() {
        return String.format(DEFAULT_FORMAT, windSpeed * 0.44704);
    }

    public void setApparentTemperature(float apparentTemperature) {
        this.apparentTemperature = apparentTemperature;
    }

    public void setCloudCover(int cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPrecipIntensity(float precipIntensity) {
        this.precipIntensity = precipIntensity;
    }

    public void setPrecipType(String precipType) {
        this.precipType = precipType;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setWindBearing(float windBearing) {
        this.windBearing = windBearing;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }
}
