/*
 * Stand-in for the weather service that the app's tasks call, which can't be reached here: a small HTTP
 * server on 127.0.0.1 that answers GET /data/2.5/air_pollution and /data/2.5/onecall in the JSON shape
 * that the tasks read, from the readings of the nearest place in a data file (places.csv beside this file).
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {
    // Columns of the data file: place, lat, lon, then aqi, the components and the current weather.
    private static final int AQI = 3, COMPONENTS = 4, CURRENT = 12;

    private final List<String> lines;
    private final String[] columns;
    private final HttpServer server;

    /**
     * Starts the server on a free port of 127.0.0.1.
     * @param places the data file: a header line, then one place a line.
     */
    public WeatherServer(Path places) throws IOException {
        lines = Files.readAllLines(places);
        columns = lines.get(0).split(",");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/", this::answer);
        server.start();
    }

    /**
     * @return the base address to give the app's setting.
     */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            final String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        final double lat, lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
            if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
                throw new NumberFormatException();
            }
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "{\"cod\":400,\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        if (!query.containsKey("appid")) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
            return;
        }

        final String[] place = nearest(lat, lon);
        final long now = System.currentTimeMillis() / 1000;
        final String path = exchange.getRequestURI().getPath();
        if (path.equals("/data/2.5/air_pollution")) {
            send(exchange, 200, "{\"coord\":{\"lon\":" + lon + ",\"lat\":" + lat + "},\"list\":[{\"main\":{\"aqi\":"
                    + place[AQI] + "},\"components\":{" + fields(place, COMPONENTS, CURRENT) + "},\"dt\":" + now + "}]}");
        } else if (path.equals("/data/2.5/onecall")) {
            send(exchange, 200, "{\"lat\":" + lat + ",\"lon\":" + lon + ",\"current\":{\"dt\":" + now + ","
                    + fields(place, CURRENT, columns.length) + "}}");
        } else {
            send(exchange, 404, "{\"cod\":404,\"message\":\"Not found\"}");
        }
    }

    private String[] nearest(double lat, double lon) {
        String[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (String line : lines.subList(1, lines.size())) {
            final String[] place = line.split(",");
            final double dLat = Double.parseDouble(place[1]) - lat;
            final double dLon = (Double.parseDouble(place[2]) - lon) * Math.cos(Math.toRadians(lat));
            final double distance = dLat * dLat + dLon * dLon;
            if (distance < nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private String fields(String[] place, int from, int to) {
        final StringBuilder json = new StringBuilder();
        for (int i = from; i < to; i++) {
            json.append(i > from ? "," : "").append('"').append(columns[i]).append("\":").append(place[i]);
        }
        return json.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
