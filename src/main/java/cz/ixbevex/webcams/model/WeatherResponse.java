/*
 * Mirrors a current-weather JSON document as public fields for Gson and converts it to a
 * WeatherForecast. toWeatherForecast copies the first weather icon, any rain or snow amount, and
 * the pressure, humidity, wind, temperature, cloud, visibility and sun times. weather, main, wind,
 * clouds and sys must be non-null when it is called.
 */
package cz.ixbevex.webcams.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WeatherResponse implements Serializable {
    public static class Coord {
        public float lat;
        public float lon;
    }

    public static class Sys {
        public int type;
        public long id;
        public float message;
        public String country;
        public long sunrise;
        public long sunset;
    }

    public static class Weather {
        public int id;
        public String main;
        public String description;
        public String icon;
    }

    public static class Main {
        public float temp;
        @SerializedName("feels_like")
        public float feelsLike;
        @SerializedName("temp_min")
        public float tempMin;
        @SerializedName("temp_max")
        public float tempMax;
        public int pressure;
        public int humidity;
    }

    public static class Wind {
        public float speed;
        public int deg;
    }

    public static class Clouds {
        public int all;
    }

    public static class Rain {
        @SerializedName("1h")
        public float oneHour;
    }

    public static class Snow {
        @SerializedName("1h")
        public float oneHour;
    }

    public Coord coord;
    public List<Weather> weather;
    public String base;
    public Main main;
    /**
     * Preset to -1 so that a response without a visibility key keeps the value WeatherForecast
     * treats as unknown. This works because Gson runs the no-argument constructor, which keeps
     * field initializers.
     */
    public int visibility = -1;
    public Wind wind;
    public Clouds clouds;
    public long dt;
    public Sys sys;
    public Long id;
    public String name;
    public int cod;
    /**
     * Rain and snow stay null when their blocks are absent, and that tells toWeatherForecast to
     * keep the forecast's default precipitation values.
     */
    public Rain rain = null;
    public Snow snow = null;

    public WeatherForecast toWeatherForecast() {
        final WeatherForecast wf = new WeatherForecast();
        // An empty weather list keeps the forecast's default icon; only the first entry's icon is
        // used.
        if (!weather.isEmpty()) {
            wf.setIcon(weather.get(0).icon);
        }
        if (rain != null) {
            wf.setPrecipType(WeatherForecast.PrecipType.RAIN);
            wf.setPrecipIntensity(rain.oneHour);
        }
        // Snow is checked after rain, so when both blocks are present the snow type and amount
        // overwrite the rain values.
        if (snow != null) {
            wf.setPrecipType(WeatherForecast.PrecipType.SNOW);
            wf.setPrecipIntensity(snow.oneHour);
        }
        wf.setPressure(main.pressure);
        wf.setHumidity(main.humidity);
        wf.setWindSpeed(wind.speed);
        wf.setWindBearing(wind.deg);
        wf.setTemperature(main.temp);
        wf.setCloudCover(clouds.all);
        wf.setVisibility(visibility);
        wf.setSunrise(sys.sunrise);
        wf.setSunset(sys.sunset);
        wf.setApparentTemperature(main.feelsLike);
        return wf;
    }

    private WeatherResponse() {
    }
}
