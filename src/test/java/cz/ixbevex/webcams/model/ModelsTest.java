/*
 * Robolectric tests that check model classes against fixed inputs. They cover TypeList's tab order
 * and drawable lookup, and Gson parsing of a weather JSON into a WeatherForecast whose getters
 * return unit-converted strings. They also cover Gson parsing of version and webcam responses. The
 * only global state touched is the default Locale, which the weather test sets.
 */
package cz.ixbevex.webcams.model;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.elromex.webcamviewer.app.R;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    @Test
    public void typeListSortsItsCategoryTabsByTitleAndAppendsFavourites() {
        TypeList typeList = new TypeList(RuntimeEnvironment.getApplication());
        List<PagerTabBase> tabs = typeList.getSortedTypeList();
        assertEquals(41, tabs.size());
        // Positions must equal list indices, and titles must rise strictly under case-insensitive
        // comparison, so no two category titles may be equal when case is ignored.
        for (int i = 0; i < tabs.size(); i++) {
            assertEquals(i, tabs.get(i).getTabPosition());
            assertTrue(i == 0 || tabs.get(i - 1).getTitle().compareToIgnoreCase(tabs.get(i).getTitle()) < 0);
        }
        assertEquals("Airports", tabs.get(0).getTitle());
        assertEquals(TypeList.ByTypeId.AIRPORTS, tabs.get(0).getTypeId());

        // The favourites variant adds three favourite-category tabs to the 41 sorted tabs, 44 in
        // all, and the last of them is FAVORITE_CATEGORY_3.
        tabs = typeList.getTypeListWithFavoriteCategories();
        assertEquals(44, tabs.size());
        assertEquals(TypeList.ByTypeId.FAVORITE_CATEGORY_3, tabs.get(43).getTypeId());
        // Favourite tabs carry no title; index 43 is in range here because getSortedTypeList() now
        // also returns the favourite tabs added above.
        assertNull(typeList.getSortedTypeList().get(43).getTitle());

        assertEquals(R.drawable.image_airports, TypeList.getImage(TypeList.ByTypeId.AIRPORTS));
        // A first argument of 0 gives the local webcam preview whatever the type, while 1 gives
        // the type's own preview.
        assertEquals(R.drawable.image_local_webcam_preview, TypeList.getPreviewImage(0, TypeList.ByTypeId.BAYS));
        assertEquals(R.drawable.image_bays_preview, TypeList.getPreviewImage(1, TypeList.ByTypeId.BAYS));
    }

    /**
     * The JSON is left without its closing brace so each case appends a last field and closes it;
     * it already holds rain of 25.4 in the last hour.
     */
    private static final String WEATHER = "{\"weather\":[{\"icon\":\"10d\"}],\"main\":{\"temp\":212,\"feels_like\":50,"
            + "\"pressure\":1013,\"humidity\":80},\"wind\":{\"speed\":10,\"deg\":90},\"clouds\":{\"all\":75},"
            + "\"sys\":{\"sunrise\":1600000000,\"sunset\":1600040000},\"rain\":{\"1h\":25.4}";

    @Test
    public void weatherResponseBecomesAForecastInItsUnits() {
        // With Locale.ROOT the formatted numbers use a dot as decimal separator, which the string
        // assertions below expect.
        Locale.setDefault(Locale.ROOT);
        WeatherForecast forecast = new Gson().fromJson(WEATHER + ",\"visibility\":10000}", WeatherResponse.class)
                .toWeatherForecast();
        // Input is read as Fahrenheit and miles per hour: 212 gives (212 - 32) * 5 / 9 = 100.0,
        // wind 10 gives 16.1 km/h and 4.5 m/s, 25.4 mm is 1.00 inch, and 10000 m is 10.0 km or 6.2
        // miles.
        assertEquals("100.0", forecast.getTemperatureInCelsius());
        assertEquals("10.0", forecast.getApparentTemperatureInCelsius());
        assertEquals("16.1", forecast.getWindSpeedInKmh());
        assertEquals("4.5", forecast.getWindSpeedInMs());
        assertEquals("1.00", forecast.getPrecipIntensityInInch());
        assertEquals(WeatherForecast.PrecipType.RAIN, forecast.getPrecipType());
        assertEquals("10.0", forecast.getVisibilityInKm());
        assertEquals("6.2", forecast.getVisibilityInMiles());
        assertEquals("10d", forecast.getIcon());
        assertEquals(80, forecast.getHumidity());
        assertEquals(75, forecast.getCloudCover());

        // With both rain and snow present the type becomes SNOW and the intensity is the snow
        // amount; without a visibility field the getter gives --.
        forecast = new Gson().fromJson(WEATHER + ",\"snow\":{\"1h\":2}}", WeatherResponse.class).toWeatherForecast();
        assertEquals(WeatherForecast.PrecipType.SNOW, forecast.getPrecipType());
        assertEquals("2.00", forecast.getPrecipIntensityInMm());
        assertEquals("--", forecast.getVisibilityInKm());
    }

    @Test
    public void versionAndWtResponsesReadTheirJson() {
        VersionResponse versions = new Gson().fromJson("[{\"apkData\":{\"versionCode\":7,\"versionName\":\"2.1\"}}]",
                VersionResponse.class);
        assertEquals(7, versions.get(0).getApkData().getVersionCode());
        assertEquals("2.1", versions.get(0).getApkData().getVersionName());

        WtResponse wt = new Gson().fromJson("{\"status\":\"OK\",\"webcam\":{\"daylight_original_url\":\"http://a/b.jpg\"}}",
                WtResponse.class);
        assertEquals("OK", wt.status);
        assertEquals("http://a/b.jpg", wt.getDaylightUrl());
        // An empty object yields an empty daylight URL rather than null.
        assertEquals("", new Gson().fromJson("{}", WtResponse.class).getDaylightUrl());
    }
}
