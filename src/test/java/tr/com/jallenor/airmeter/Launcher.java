package tr.com.jallenor.airmeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Paths;

import weather.WeatherServer;

/**
 * The start: runs MainActivity under Robolectric as Android starts it, at the location given by -Dlat and
 * -Dlon, with the weather service's stand-in behind the tasks, and prints what the screen shows.
 * Run it with mvn test -Dtest=Launcher -Dlat=41.01 -Dlon=28.98.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static WeatherServer server;

    /**
     * Starts the weather stand-in, points the setting at it, grants the location permission, gives the
     * location (none when null) as the last known one, creates MainActivity and waits for its tasks.
     */
    static MainActivity start(Location location) throws IOException {
        if (server == null) {
            server = new WeatherServer(Paths.get("stubs/weather/places.csv"));
        }
        System.setProperty("airmeter.api", server.address());
        final Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(application.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // The tasks run on the calling thread; their results show when the main looper runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Location location(double latitude, double longitude) {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * @return the value and the label that a grid shows at a position.
     */
    static TextView[] cell(MainActivity activity, int gridId, int position) {
        final GridView grid = activity.findViewById(gridId);
        final View view = grid.getAdapter().getView(position, null, grid);
        return new TextView[]{view.findViewById(R.id.value), view.findViewById(R.id.value_label)};
    }

    @Test
    public void run() throws IOException {
        final String lat = System.getProperty("lat"), lon = System.getProperty("lon");
        final MainActivity activity = start(lat == null || lon == null ? null
                : location(Double.parseDouble(lat), Double.parseDouble(lon)));
        for (int gridId : new int[]{R.id.aqi_grid, R.id.weather_grid}) {
            final GridView grid = activity.findViewById(gridId);
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                final TextView[] cell = cell(activity, gridId, i);
                final int colour = cell[0].getCurrentTextColor();
                System.out.println(cell[1].getText() + ": " + cell[0].getText()
                        + (colour == Color.RED ? " (red)" : colour == Color.GREEN ? " (green)" : ""));
            }
        }
        final TextView status = activity.findViewById(R.id.status_text);
        System.out.println("Map: " + (status.getVisibility() == View.VISIBLE ? status.getText()
                : shadowOf((WebView) activity.findViewById(R.id.map)).getLastLoadedUrl()));
        System.out.println("Ad area: " + (activity.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
