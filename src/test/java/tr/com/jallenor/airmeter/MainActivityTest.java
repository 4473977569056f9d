/*
 * MainActivityTest starts MainActivity through Launcher.start against the local weather server and
 * checks what the screen shows. Grid cells are read as "label value" strings along with their text
 * colours. The map WebView's clients are called directly to check progress, outside links and
 * error handling. A last test runs the tasks again with a refused request and expects the grids
 * unchanged.
 */
package tr.com.jallenor.airmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import tr.com.jallenor.airmeter.tasks.AirPollutionTask;
import tr.com.jallenor.airmeter.tasks.WeatherTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The map address expected for the location 41.01, 28.98. It is used both for the load check
     * and as the failing URL in the error test.
     */
    private static final String MAP_URL = "https://www.windy.com/-PM2-5-pm2p5?camsEu,pm2p5,41.01,28.98,10";

    /**
     * Asks the adapter for each position's view and joins label and value, for example "CO 540.71
     * μg/m³".
     */
    private static List<String> cells(MainActivity activity, int gridId) {
        final List<String> cells = new ArrayList<>();
        for (int i = 0; i < ((GridView) activity.findViewById(gridId)).getAdapter().getCount(); i++) {
            final TextView[] cell = Launcher.cell(activity, gridId, i);
            cells.add(cell[1].getText() + " " + cell[0].getText());
        }
        return cells;
    }

    private static int colour(MainActivity activity, int gridId, int position) {
        return Launcher.cell(activity, gridId, position)[0].getCurrentTextColor();
    }

    @Test
    public void showsAirQualityWithColoursOfTheLimits() throws IOException {
        final MainActivity activity = Launcher.start(Launcher.location(41.2, 29.1));

        assertEquals(List.of("AQI 4", "CO 540.71 μg/m³", "NO 12.3 μg/m³", "NO2 61.69 μg/m³", "O3 20.6 μg/m³",
                "SO2 14.31 μg/m³", "PM2.5 55.2 μg/m³", "PM10 71.4 μg/m³", "NH3 3.2 μg/m³"), cells(activity, R.id.aqi_grid));
        // AQI 4 meets threshold 4 and shows red, CO 540.71 is under 12400 and shows green, and
        // PM2.5 at position 6, with 55.2, meets 50 and shows red.
        assertEquals(Color.RED, colour(activity, R.id.aqi_grid, 0));
        assertEquals(Color.GREEN, colour(activity, R.id.aqi_grid, 1));
        assertEquals(Color.RED, colour(activity, R.id.aqi_grid, 6));
        // A recycled cell shows its new position.
        final GridView grid = activity.findViewById(R.id.aqi_grid);
        // Passes position 0's view as convertView for position 1, so the adapter must rebind both
        // the label and the colour instead of keeping the old ones.
        final View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals("CO", ((TextView) recycled.findViewById(R.id.value_label)).getText().toString());
        assertEquals(Color.GREEN, ((TextView) recycled.findViewById(R.id.value)).getCurrentTextColor());
    }

    @Test
    public void showsWeatherInCelsiusWithClockTimes() throws IOException {
        final TimeZone timeZone = TimeZone.getDefault();
        // clockTime formats in the default zone, so pinning UTC makes 05:21 and 14:39 stable; the
        // finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            final MainActivity activity = Launcher.start(Launcher.location(41.01, 28.98));

            assertEquals(List.of("Temperature 10.0 °C", "Feels like 8.0 °C", "Pressure 1018 hPa", "Humidity 81 %",
                    "UV index 0.9", "Visibility 10000 m", "Clouds 75 %", "Sunrise 05:21", "Sunset 14:39"),
                    cells(activity, R.id.weather_grid));
            // The weather grid gets all -1 thresholds, so its value is neither red nor green.
            assertTrue(colour(activity, R.id.weather_grid, 0) != Color.RED && colour(activity, R.id.weather_grid, 0) != Color.GREEN);
        } finally {
            TimeZone.setDefault(timeZone);
        }
    }

    @Test
    public void menuSwitchesTemperatureUnit() throws IOException {
        final MainActivity activity = Launcher.start(Launcher.location(41.01, 28.98));

        // 10.0 °C is 283.15 K, which becomes 50.0 °F; a second click switches back. Only the first
        // two cells depend on the unit.
        shadowOf(activity).clickMenuItem(R.id.temperature_unit);
        assertEquals(List.of("Temperature 50.0 °F", "Feels like 46.4 °F"), cells(activity, R.id.weather_grid).subList(0, 2));
        shadowOf(activity).clickMenuItem(R.id.temperature_unit);
        assertEquals(List.of("Temperature 10.0 °C", "Feels like 8.0 °C"), cells(activity, R.id.weather_grid).subList(0, 2));
    }

    @Test
    public void loadsMapForLocationWithProgressAndOpensLinksOutside() throws IOException {
        final MainActivity activity = Launcher.start(Launcher.location(41.01, 28.98));
        final WebView map = activity.findViewById(R.id.map);

        assertEquals(MAP_URL, shadowOf(map).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.status_text).getVisibility());
        // Calls the chrome client's progress callback directly and expects the progress dialog to
        // show the percentage.
        shadowOf(map).getWebChromeClient().onProgressChanged(map, 40);
        assertEquals("Loading 40%", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // True means the WebView does not follow the link itself; an ACTION_VIEW intent is started
        // instead.
        assertTrue(shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, "https://example.org/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // A link that no installed app opens is not followed, and the app goes on.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, "nohandler:map"));
    }

    @Test
    public void withoutLocationShowsStatusAndNoData() throws IOException {
        // With no location, no task runs: no adapters are set, no URL is loaded, and the status
        // text shows.
        final MainActivity activity = Launcher.start(null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_text).getVisibility());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.map)).getLastLoadedUrl());
        assertNull(((GridView) activity.findViewById(R.id.aqi_grid)).getAdapter());
        assertNull(((GridView) activity.findViewById(R.id.weather_grid)).getAdapter());
    }

    @Test
    public void mapLoadErrorShowsStatusInsteadOfMap() throws IOException {
        final MainActivity activity = Launcher.start(Launcher.location(41.01, 28.98));
        final WebView map = activity.findViewById(R.id.map);

        // A sub-resource that fails leaves the map shown.
        shadowOf(map).getWebViewClient().onReceivedError(map, (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false), null);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The four-argument callback with the map URL hides both the map and its placeholder, and
        // shows the status text.
        shadowOf(map).getWebViewClient().onReceivedError(map, WebViewClient.ERROR_HOST_LOOKUP, "no host", MAP_URL);
        assertEquals(View.GONE, map.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.map_placeholder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_text).getVisibility());
        // Loading the map again shows it again.
        new MapWebViewLoader(activity, map, Launcher.location(41.01, 28.98), activity.findViewById(R.id.status_text),
                activity.findViewById(R.id.map_placeholder)).loadMap(activity);
        // A new loader for a valid location undoes the error state on the same views.
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.status_text).getVisibility());
    }

    @Test
    public void refusedRequestKeepsEarlierData() throws IOException {
        // The first load, which the refused requests below must not overwrite.
        final MainActivity activity = Launcher.start(Launcher.location(51.5, 0));
        final List<String> airQuality = cells(activity, R.id.aqi_grid), weather = cells(activity, R.id.weather_grid);

        // The weather service answers 400 to a latitude that is not a number.
        new AirPollutionTask(activity).execute("north", "28.98");
        new WeatherTask(activity).execute("north", "28.98");
        // Delivers the tasks' results; the grids must still equal the earlier snapshots.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(airQuality, cells(activity, R.id.aqi_grid));
        assertEquals(weather, cells(activity, R.id.weather_grid));
    }
}
