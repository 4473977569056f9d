/*
 * Fetches current weather for a coordinate pair on a background thread, copies nine fields from
 * the reply's current block into a WeatherData and passes it to the activity. Failures are stored
 * in error rather than thrown, and onPostExecute then asks the activity to refresh its weather
 * display on the main thread either way.
 */
package tr.com.jallenor.airmeter.tasks;

import android.os.AsyncTask;

import org.jsoup.Jsoup;

import org.json.JSONObject;

import tr.com.jallenor.airmeter.MainActivity;
import tr.com.jallenor.airmeter.data.WeatherData;

/**
 * Hava durumunu getiren istek sınıfı bu sınıfta async task kullanılarak Arka planda akan islemler buradan yapılacak.
 */
public class WeatherTask extends AsyncTask<String, Void, Void> {

    /**
     * Non-null only when the request or parsing failed.
     */
    private Exception error;
    private MainActivity activity;

    public WeatherTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    private Void fetchWeather(String... coords) {
        try {
            // The exclude parameter drops the minutely, hourly and daily blocks, since only
            // current is read; the base address can be overridden through the airmeter.api system
            // property.
            var responseBuilder = Jsoup.connect(System.getProperty("airmeter.api", "https://api.openweathermap.org") + "/data/2.5/onecall?lat=" + coords[0] + "&lon=" + coords[1] + "&exclude=minutely,hourly,daily&appid=YOUR_API_KEY");
            responseBuilder.ignoreContentType(true);
            var response = responseBuilder.execute();
            var body = response.body();
            var mainObject = new JSONObject(body);
            // A reply without a current object throws here, so no data reaches the activity.
            var mainNode = mainObject.getJSONObject("current");

            var temp = mainNode.getString("temp");
            var feelsLike = mainNode.getString("feels_like");
            var pressure = mainNode.getString("pressure");
            var humidity = mainNode.getString("humidity");
            var uvi = mainNode.getString("uvi");
            var visibility = mainNode.getString("visibility");
            var clouds = mainNode.getString("clouds");
            var sunrise = mainNode.getString("sunrise");
            var sunset = mainNode.getString("sunset");

            var data = new WeatherData();

            data.setTemp(temp);
            data.setFeelsLike(feelsLike);
            data.setVisibility(visibility);
            data.setHumidity(humidity);
            data.setPressure(pressure);
            data.setUvi(uvi);
            data.setClouds(clouds);
            data.setSunrise(sunrise);
            data.setSunset(sunset);

            // Called only after all nine fields parsed, never with partial data.
            activity.setWeatherData(data);
        } catch (Exception e) {
            this.error = e;
        }
        return null;
    }

    @Override
    protected Void doInBackground(String... stringArgs) {
        // Expects latitude at index 0 and longitude at index 1; extra arguments are ignored.
        return fetchWeather(stringArgs[0], stringArgs[1]);
    }

    @Override
    protected void onPostExecute(Void v) {
        try {
            super.onPostExecute(v);
            activity.updateWeatherDisplay();
            if (error != null) {
            }
        } catch (Exception e) {
        }
    }
}
