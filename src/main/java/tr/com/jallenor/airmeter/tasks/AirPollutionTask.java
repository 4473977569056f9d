/*
 * Fetches the current air-pollution reading for a coordinate pair on a background thread, parses
 * the JSON reply into an AirQualityData and hands it to the activity. Any failure is captured in
 * error instead of thrown, so onPostExecute asks the activity to refresh on the main thread
 * whether or not new data arrived.
 */
package tr.com.jallenor.airmeter.tasks;

import android.os.AsyncTask;

import org.jsoup.Jsoup;

import org.json.JSONObject;

import tr.com.jallenor.airmeter.MainActivity;
import tr.com.jallenor.airmeter.data.AirQualityData;

/**
 * Hava kirliliğini getiren istek sınıfı bu sınıfta async task kullanılarak Arka planda akan islemler buradan yapılacak.
 */
public class AirPollutionTask extends AsyncTask<String, Void, Void> {

    /**
     * Set only when fetching or parsing fails; stays null after a successful run.
     */
    private Exception error;
    private MainActivity activity;

    public AirPollutionTask(MainActivity activity) {
        this.activity = activity;
    }

    private Void fetchAirPollution(String... coords) {
        try {
            // The base address comes from the airmeter.api system property when set, else the
            // built-in default; coordinates are appended unencoded, latitude first.
            var responseBuilder = Jsoup.connect(System.getProperty("airmeter.api", "https://api.openweathermap.org") + "/data/2.5/air_pollution?lat=" + coords[0] + "&lon=" + coords[1] + "&appid=YOUR_API_KEY");
            // Without this, Jsoup refuses a JSON content type as unsupported.
            responseBuilder.ignoreContentType(true);
            var response = responseBuilder.execute();
            var body = response.body();

            var mainObject = new JSONObject(body);
            // Only the first element of list is read; an empty list or missing key throws,
            // skipping everything after it.
            var aqi = mainObject.getJSONArray("list").getJSONObject(0).getJSONObject("main").getString("aqi");

            var components = mainObject.getJSONArray("list").getJSONObject(0).getJSONObject("components");

            var co = components.getString("co");
            var no = components.getString("no");
            var no2 = components.getString("no2");
            var o3 = components.getString("o3");
            var so2 = components.getString("so2");
            var pm25 = components.getString("pm2_5");
            var pm10 = components.getString("pm10");
            var nh3 = components.getString("nh3");
            var timestamp = mainObject.getJSONArray("list").getJSONObject(0).getString("dt");

            var data = new AirQualityData();

            data.setAqi(aqi);
            data.setCo(co);
            data.setNo(no);
            data.setNo2(no2);
            data.setO3(o3);
            data.setSo2(so2);
            data.setPm25(pm25);
            data.setPm10(pm10);
            data.setNh3(nh3);
            data.setTimestamp(timestamp);

            // Reached only after every field parsed, so the activity never receives a partly
            // filled object.
            activity.setAqiData(data);
        } catch (Exception e) {
            this.error = e;
        }

        return null;
    }

    @Override
    protected Void doInBackground(String... stringArgs) {
        // Needs at least two arguments, latitude then longitude; fewer throws here, outside the
        // try block.
        return fetchAirPollution(stringArgs[0], stringArgs[1]);
    }

    @Override
    protected void onPostExecute(Void v) {
        try {
            super.onPostExecute(v);
            activity.updateAqiDisplay();
            if (error != null) {
            }
        } catch (Exception e) {
        }
    }
}
