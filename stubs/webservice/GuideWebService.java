package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the company's web service, which can't be had here. It answers the two methods that
 * the app calls, POST /GetGuideDuties and POST /SaveGuideMeetingTimeAndReport, each with its
 * parameters as one JSON array, from the duty groups in stubs/duties.json (where TODAY stands for
 * the current date) and from what it is sent. It takes any bearer: sign-in is not rebuilt.
 */
public class GuideWebService {

    /** The parameters of each SaveGuideMeetingTimeAndReport call, in the order received. */
    public final List<JsonArray> saved = new CopyOnWriteArrayList<>();

    private final JsonObject duties;
    private final HttpServer server;

    public GuideWebService(int port) throws IOException {
        String data = Files.readString(Path.of("stubs/duties.json")).replace("TODAY", LocalDate.now().toString());
        duties = JsonParser.parseString(data).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonArray params = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonElement reply = null;
        switch (exchange.getRequestURI().getPath()) {
            case "/GetGuideDuties": // [0, guideid, date, "2"]
                reply = guideDuties(params.get(1).getAsString(), params.get(2).getAsString());
                break;
            case "/SaveGuideMeetingTimeAndReport":
                reply = save(params);
                break;
        }
        byte[] body = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Each group of the data with its rows that belong to the guide and fall on the date. */
    private JsonObject guideDuties(String guideId, String date) {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> group : duties.entrySet()) {
            JsonArray rows = new JsonArray();
            for (JsonElement element : group.getValue().getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject();
                String day = (row.has("TourDate") ? row.get("TourDate") : row.get("Date")).getAsString();
                if (row.get("Guide").getAsString().equals(guideId) && day.startsWith(date))
                    rows.add(row);
            }
            result.add(group.getKey(), rows);
        }
        return result;
    }

    /**
     * Records a report or a meeting time, sent as [5, WorkNo, Guide, TypeInt, Note, isReport,
     * "1", ReportNote5, MeetingTime, RelatedId, TourDate, Glass].
     */
    private JsonObject save(JsonArray params) {
        saved.add(params);
        System.out.println("SaveGuideMeetingTimeAndReport " + params);
        String workNo = params.get(1).getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("Message", params.get(5).getAsString().equals("true")
                ? "Report saved for work no " + workNo
                : "Meeting time " + params.get(8).getAsString() + " saved for work no " + workNo);
        return result;
    }
}
