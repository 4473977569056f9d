/*
 * MainActivity builds the main screen and wires billing, location, two background tasks, the map
 * and the menu. In onCreate it gives one BillingClient to an AdRemovalManager, hides the ad area
 * if that manager already reports ad-free, and hands each owned in-app purchase to the manager
 * once the connection reports OK. If the location permission is held and a last GPS fix exists, it
 * starts an AirPollutionTask and a WeatherTask with the coordinates as strings. The setters store
 * results, and the update methods render whatever is stored into two grids. Menu items open the
 * ad-removal dialog or toggle the temperature unit and redraw the weather.
 */
package tr.com.jallenor.airmeter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tr.com.jallenor.airmeter.data.AirQualityData;
import tr.com.jallenor.airmeter.data.WeatherData;
import tr.com.jallenor.airmeter.tasks.AirPollutionTask;
import tr.com.jallenor.airmeter.tasks.WeatherTask;
import tr.com.jallenor.airmeter.units.TemperatureUnit;

/**
 * Main screen. Shows the air quality, the weather and the pollution map for the device's last known
 * location, and an ad area unless the ads were removed.
 */
public class MainActivity extends Activity implements PurchasesUpdatedListener {
    /**
     * Values from these on are coloured red: for AQI and the components of the service's index, where
     * its "Poor" band starts; for NO and NH3, which the index leaves out, 100 and 200 μg/m³.
     */
    private static final int[] AQI_THRESHOLDS = {4, 12400, 100, 150, 140, 250, 50, 100, 200};
    /**
     * Every entry is -1. It is passed with the weather grid, and MainActivityTest expects the
     * weather grid's cells in neither red nor green.
     */
    private static final int[] NO_THRESHOLDS = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Appended to each pollutant concentration but not to the AQI, which is the first cell and
     * carries no unit.
     */
    private static final String MICROGRAMS = " μg/m³";

    /**
     * Both results stay null until their setter runs, and each update method returns without
     * drawing while its result is null.
     */
    private AirQualityData aqiData;
    private WeatherData weatherData;
    /**
     * A field initializer, so each recreate() starts in Celsius again, including the one after a
     * permission grant.
     */
    private TemperatureUnit temperatureUnit = TemperatureUnit.CELCIUS;
    /**
     * One client per activity instance, shared with adRemovalManager so that the dialog's flows
     * and the startup replay use the same connection.
     */
    private BillingClient billingClient;
    private AdRemovalManager adRemovalManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registering this activity as listener routes the outcome of every billing flow to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        adRemovalManager = new AdRemovalManager(this, billingClient);
        // This runs before the connection starts, so ads can hide from the stored state alone; the
        // tests read isAdFree through a manager built with a null client.
        if (adRemovalManager.isAdFree()) {
            disableAds();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                // Purchases are replayed only on an OK setup. The tests show that a purchase still
                // in its term keeps ads hidden, and that an expired one is consumed at start.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
                        adRemovalManager.processPurchase(purchase);
                    }
                }
            }

            // A dropped connection is ignored and nothing reconnects.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Stays null when the permission is missing or the GPS provider has no last fix; then no
        // task starts and the grids get no adapter.
        Location location = null;
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which ignores the request code.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        } else {
            // Reads only the cached GPS fix; no fresh location is requested.
            location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location != null) {
            // Double.toString turns 41.01 into "41.01", and both tasks take latitude first, then
            // longitude.
            final String latitude = Double.toString(location.getLatitude());
            final String longitude = Double.toString(location.getLongitude());
            new AirPollutionTask(this).execute(latitude, longitude);
            new WeatherTask(this).execute(latitude, longitude);
        }
        // Runs even with a null location. The no-location test then finds the status text visible
        // and no URL loaded.
        new MapWebViewLoader(this, findViewById(R.id.map), location, findViewById(R.id.status_text),
                findViewById(R.id.map_placeholder)).loadMap(this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Start again, now with the location.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Recreating runs onCreate again, and this time it can read the location. On a denial
            // nothing happens, and the screen stays without data.
            recreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.remove_ads) {
            adRemovalManager.showRemoveAdsDialog();
        } else if (item.getItemId() == R.id.temperature_unit) {
            // Redraws from the stored weatherData without fetching again; if no weather has
            // arrived yet, the switch only changes the unit for the next draw.
            temperatureUnit = temperatureUnit == TemperatureUnit.CELCIUS ? TemperatureUnit.FAHRENAYT : TemperatureUnit.CELCIUS;
            updateWeatherDisplay();
        } else {
            // Other items go to the platform's default handling, which decides the returned value.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        // A cancelled flow arrives as USER_CANCELED with a null list, so both checks are needed
        // before looping. Each delivered purchase is acknowledged through the manager.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                adRemovalManager.acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * Hides the ad area.
     */
    public void disableAds() {
        // GONE rather than INVISIBLE, so the hidden area takes no layout space.
        findViewById(R.id.ad_view).setVisibility(View.GONE);
    }

    /**
     * Keeps the reading to show. Called from the background thread.
     */
    public void setAqiData(final AirQualityData aqiData) {
        // Only stores the result; nothing is drawn until updateAqiDisplay runs.
        this.aqiData = aqiData;
    }

    /**
     * Keeps the weather to show. Called from the background thread.
     */
    public void setWeatherData(final WeatherData weatherData) {
        this.weatherData = weatherData;
    }

    /**
     * Shows the reading kept, if any, in the air quality grid.
     */
    public void updateAqiDisplay() {
        // Returning early leaves any grid that is already shown untouched.
        if (aqiData == null) {
            return;
        }
        // The order must match R.array.aqi_labels and AQI_THRESHOLDS index by index. For example,
        // AQI 4 meets threshold 4 and shows red, CO 540.71 is under 12400 and shows green, and
        // PM2.5 55.2 meets 50 and shows red.
        final String[] values = {aqiData.getAqi(), aqiData.getCo() + MICROGRAMS, aqiData.getNo() + MICROGRAMS,
                aqiData.getNo2() + MICROGRAMS, aqiData.getO3() + MICROGRAMS, aqiData.getSo2() + MICROGRAMS,
                aqiData.getPm25() + MICROGRAMS, aqiData.getPm10() + MICROGRAMS, aqiData.getNh3() + MICROGRAMS};
        showValues(R.id.aqi_grid, values, R.array.aqi_labels, AQI_THRESHOLDS);
    }

    /**
     * Shows the weather kept, if any, in the weather grid, temperatures in the unit in force.
     */
    public void updateWeatherDisplay() {
        if (weatherData == null) {
            return;
        }
        // The order must match R.array.weather_labels: temperature, feels like, pressure,
        // humidity, UV index, visibility, clouds, sunrise, sunset.
        final String[] values = {temperature(weatherData.getTemp()), temperature(weatherData.getFeelsLike()),
                weatherData.getPressure() + " hPa", weatherData.getHumidity() + " %", weatherData.getUvi(),
                weatherData.getVisibility() + " m", weatherData.getClouds() + " %",
                clockTime(weatherData.getSunrise()), clockTime(weatherData.getSunset())};
        showValues(R.id.weather_grid, values, R.array.weather_labels, NO_THRESHOLDS);
    }

    private void showValues(final int gridId, final String[] values, final int labelsId, final int[] thresholds) {
        final GridView grid = findViewById(gridId);
        // A new adapter replaces the previous one on every call. The labels come from the string
        // array, and the i-th label pairs with the i-th value.
        grid.setAdapter(new ValueGridAdapter(this, values, getResources().getStringArray(labelsId), Typeface.DEFAULT, thresholds));
    }

    /**
     * Converts a temperature in kelvin into the unit in force, with its suffix.
     */
    private String temperature(final String kelvin) {
        // Input is in kelvin. A text that is not a number makes parseDouble throw
        // NumberFormatException.
        final double value = Double.parseDouble(kelvin);
        // Celsius is K − 273.15 and Fahrenheit is K × 9/5 − 459.67. For example, 283.15 K gives
        // 10.0 °C or 50.0 °F, and 281.15 K gives 8.0 °C or 46.4 °F.
        final double converted = temperatureUnit == TemperatureUnit.CELCIUS ? value - 273.15 : value * 9 / 5 - 459.67;
        // Locale.US keeps a dot as the decimal separator whatever the device locale is, with one
        // decimal place.
        return String.format(Locale.US, "%.1f", converted) + temperatureUnit.getSuffix();
    }

    /**
     * Turns Unix seconds into the local clock time.
     */
    private String clockTime(final String unixSeconds) {
        // Seconds times 1000 gives the milliseconds that Date expects. The formatter uses the
        // default time zone, which is why the weather test sets UTC.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(Long.parseLong(unixSeconds) * 1000L));
    }
}
