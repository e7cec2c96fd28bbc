/*
 * Stand-in for the two remote web services that the library calls, which can't be reached here:
 * the station/train service (cercaStazione, cercaNumeroTreno, partenze, arrivi, andamentoTreno)
 * and the travel solutions service (solutions, solutions/{id}/details). It answers the same paths
 * on one port of this machine, computing every answer from the timetable in stubs/timetable.json.
 * It is not part of the library: it serves the tests and the README's example.
 */
package pcd.assignment02.stubs;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class StandInServer {

    private static final String STATIONS = "/viaggiatrenonew/resteasy/viaggiatreno/";
    private static final String TRAINS = "/viaggiatrenomobile/resteasy/viaggiatreno/andamentoTreno/";
    private static final String SOLUTIONS = "/msite/api/solutions";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter ID_DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final ZoneId zone = ZoneId.systemDefault();
    private final List<JsonObject> stations;
    private final List<JsonObject> trains;

    private StandInServer(JsonObject timetable) {
        stations = objects(timetable.getJsonArray("stations"));
        trains = objects(timetable.getJsonArray("trains"));
    }

    /** Starts the stand-in on the given port (8089 if none is given). */
    public static void main(String[] args) throws IOException {
        start(Vertx.vertx(), args.length > 0 ? Integer.parseInt(args[0]) : 8089)
            .onSuccess(server -> log("Stand-in listening on port " + server.actualPort()))
            .onFailure(err -> log("Stand-in failed to start: " + err.getMessage()));
    }

    /** Port 0 takes a free port: the server's actualPort() tells which. */
    public static Future<HttpServer> start(Vertx vertx, int port) throws IOException {
        // Answers come from the fixed timetable in stubs/timetable.json, read once here relative
        // to the working directory, and never change as live railway data does. A missing or
        // unreadable file throws before any server is created.
        StandInServer stub = new StandInServer(new JsonObject(Files.readString(Path.of("stubs", "timetable.json"))));
        Router router = Router.router(vertx);
        router.get(STATIONS + "cercaStazione/:text").handler(stub::searchStation);
        router.get(STATIONS + "cercaNumeroTreno/:number").handler(stub::searchTrain);
        router.get(STATIONS + "partenze/:station/:date").handler(ctx -> stub.board(ctx, true));
        router.get(STATIONS + "arrivi/:station/:date").handler(ctx -> stub.board(ctx, false));
        router.get(TRAINS + ":origin/:number/:millis").handler(stub::trainStatus);
        router.get(SOLUTIONS).handler(stub::solutions);
        router.get(SOLUTIONS + "/:id/details").handler(stub::solutionDetails);
        return vertx.createHttpServer().requestHandler(router).listen(port);
    }

    private void searchStation(RoutingContext ctx) {
        String text = ctx.pathParam("text").toLowerCase();
        ctx.json(new JsonArray(stations.stream()
            .filter(st -> st.getString("name").toLowerCase().startsWith(text))
            .map(st -> new JsonObject().put("id", st.getString("id")).put("nomeLungo", st.getString("name")))
            .collect(Collectors.toList())));
    }

    private void searchTrain(RoutingContext ctx) {
        int number = Integer.parseInt(ctx.pathParam("number"));
        Optional<JsonObject> train = trains.stream().filter(t -> t.getInteger("number") == number).findFirst();
        if (train.isEmpty()) {
            ctx.fail(404);
            return;
        }
        ctx.json(new JsonObject().put("codLocOrig", stops(train.get()).get(0).getString("station")));
    }

    /** Departures leave the station (not at the train's last stop), arrivals reach it (not at its first). */
    private void board(RoutingContext ctx, boolean departures) {
        String station = ctx.pathParam("station");
        String time = departures ? "departure" : "arrival";
        String kind = departures ? "Partenza" : "Arrivo";
        ctx.json(new JsonArray(trains.stream()
            .flatMap(t -> {
                List<JsonObject> stops = stops(t);
                return stops.stream().filter(s -> station.equals(s.getString("station")) && s.containsKey(time))
                    .map(s -> new JsonObject()
                        .put("numeroTreno", t.getInteger("number"))
                        .put("codOrigine", stops.get(0).getString("station"))
                        .put("compOrario" + kind, s.getString(time))
                        .put("binarioProgrammato" + kind + "Descrizione", s.getString("track")));
            })
            .sorted(Comparator.comparing(entry -> entry.getString("compOrario" + kind)))
            .collect(Collectors.toList())));
    }

    /** The train's status at the given instant, on that instant's day: a stop is passed at its time plus the delay. */
    private void trainStatus(RoutingContext ctx) {
        int number = Integer.parseInt(ctx.pathParam("number"));
        String origin = ctx.pathParam("origin");
        Optional<JsonObject> found = trains.stream()
            .filter(t -> t.getInteger("number") == number && origin.equals(stops(t).get(0).getString("station")))
            .findFirst();
        if (found.isEmpty()) {
            ctx.fail(404);
            return;
        }
        JsonObject train = found.get();
        Instant now = Instant.ofEpochMilli(Long.parseLong(ctx.pathParam("millis")));
        LocalDate day = now.atZone(zone).toLocalDate();
        // One fixed delay per train is added to every stop alike, whereas a real running train's
        // delay varies from stop to stop.
        int delay = train.getInteger("delay");
        List<JsonObject> stops = stops(train);
        JsonObject first = stops.get(0);
        JsonObject last = stops.get(stops.size() - 1);
        JsonObject status = new JsonObject()
            .put("numeroTreno", number)
            .put("compTipologiaTreno", train.getString("category"))
            .put("origine", stationName(first)).put("idOrigine", first.getString("station"))
            .put("destinazione", stationName(last)).put("idDestinazione", last.getString("station"))
            .put("compOrarioPartenzaZero", first.getString("departure"))
            .put("compOrarioArrivoZero", last.getString("arrival"))
            .put("compOrarioPartenzaZeroEffettivo", LocalTime.parse(first.getString("departure")).plusMinutes(delay).toString())
            .put("compOrarioArrivoZeroEffettivo", LocalTime.parse(last.getString("arrival")).plusMinutes(delay).toString())
            .put("ritardo", delay)
            .put("compRitardo", new JsonArray().add(delay == 0 ? "in orario" : "ritardo " + delay + " min."));
        JsonArray fermate = new JsonArray();
        for (JsonObject stop : stops) {
            JsonObject fermata = new JsonObject().put("stazione", stationName(stop)).put("id", stop.getString("station"));
            for (String kind : List.of("Arrivo", "Partenza")) {
                String time = stop.getString(kind.equals("Arrivo") ? "arrival" : "departure");
                if (time == null) {
                    continue;
                }
                fermata.put("binarioProgrammato" + kind + "Descrizione", stop.getString("track"));
                ZonedDateTime actual = at(day, time).plusMinutes(delay);
                if (!actual.toInstant().isAfter(now)) {
                    fermata.put(kind.toLowerCase() + "Reale", actual.toInstant().toEpochMilli())
                        .put("binarioEffettivo" + kind + "Descrizione", stop.getString("track"));
                    status.put("compOraUltimoRilevamento", actual.toLocalTime().toString())
                        .put("stazioneUltimoRilevamento", stationName(stop));
                }
            }
            fermate.add(fermata);
        }
        ctx.json(status.put("fermate", fermate).put("nonPartito", !fermate.getJsonObject(0).containsKey("partenzaReale")));
    }

    /** Trains that stop at origin and later at destination, leaving origin on adate (dd/MM/yyyy) at or after atime (HH). */
    private void solutions(RoutingContext ctx) {
        Optional<String> origin = stationId(ctx.queryParams().get("origin"));
        Optional<String> destination = stationId(ctx.queryParams().get("destination"));
        if (origin.isEmpty() || destination.isEmpty()) {
            ctx.fail(400);
            return;
        }
        LocalDate day = LocalDate.parse(ctx.queryParams().get("adate"), DAY);
        LocalTime from = LocalTime.of(Integer.parseInt(ctx.queryParams().get("atime")), 0);
        // Only direct trains are returned, each with changesno 0 and saleable true, and the
        // direction parameter is never read. A real journey search also offers connections with
        // changes.
        ctx.json(new JsonArray(trains.stream()
            .map(t -> leg(t, origin.get(), destination.get(), day))
            .flatMap(Optional::stream)
            .filter(leg -> !LocalTime.parse(leg.departure().getString("departure")).isBefore(from))
            .map(leg -> solution(leg)
                .put("origin", stationName(leg.departure()))
                .put("destination", stationName(leg.arrival()))
                .put("changesno", 0)
                .put("saleable", true)
                .put("trainlist", new JsonArray().add(new JsonObject().put("trainidentifier", trainIdentifier(leg.train())))))
            .sorted(Comparator.comparing(solution -> solution.getLong("departuretime")))
            .collect(Collectors.toList())));
    }

    /** The id is number-origin-destination-yyyyMMdd, from which the solution is rebuilt. */
    private void solutionDetails(RoutingContext ctx) {
        String[] id = ctx.pathParam("id").split("-");
        Optional<Leg> found = id.length != 4 ? Optional.empty() : trains.stream()
            .filter(t -> String.valueOf(t.getInteger("number")).equals(id[0]))
            .map(t -> leg(t, id[1], id[2], LocalDate.parse(id[3], ID_DAY)))
            .flatMap(Optional::stream)
            .findFirst();
        if (found.isEmpty()) {
            ctx.fail(404);
            return;
        }
        Leg leg = found.get();
        JsonArray stoplist = new JsonArray();
        for (JsonObject stop : leg.stops()) {
            JsonObject entry = new JsonObject().put("stationname", stationName(stop));
            if (stop.containsKey("arrival")) {
                entry.put("arrivaltime", iso(leg.day(), stop.getString("arrival")));
            }
            if (stop.containsKey("departure")) {
                entry.put("departuretime", iso(leg.day(), stop.getString("departure")));
            }
            stoplist.add(entry);
        }
        ctx.json(new JsonArray().add(solution(leg)
            .put("servicelist", new JsonArray(leg.train().getJsonArray("services").stream()
                .map(service -> new JsonObject().put("servicedesc", service)).collect(Collectors.toList())))
            .put("stoplist", stoplist)
            .put("departurestation", stationName(leg.departure()))
            .put("arrivalstation", stationName(leg.arrival()))
            .put("trainidentifier", trainIdentifier(leg.train()))));
    }

    /** A train's stops from the one where it leaves origin to the next one at destination, on a day. */
    private record Leg(JsonObject train, List<JsonObject> stops, LocalDate day, String origin, String destination) {
        JsonObject departure() {
            return stops.get(0);
        }

        JsonObject arrival() {
            return stops.get(stops.size() - 1);
        }
    }

    private Optional<Leg> leg(JsonObject train, String origin, String destination, LocalDate day) {
        List<JsonObject> stops = stops(train);
        int from = IntStream.range(0, stops.size())
            .filter(i -> origin.equals(stops.get(i).getString("station")) && stops.get(i).containsKey("departure"))
            .findFirst().orElse(-1);
        int to = from < 0 ? -1 : IntStream.range(from + 1, stops.size())
            .filter(i -> destination.equals(stops.get(i).getString("station")))
            .findFirst().orElse(-1);
        return to < 0 ? Optional.empty() : Optional.of(new Leg(train, stops.subList(from, to + 1), day, origin, destination));
    }

    private JsonObject solution(Leg leg) {
        long departure = millis(leg.day(), leg.departure().getString("departure"));
        long arrival = millis(leg.day(), leg.arrival().getString("arrival"));
        Duration duration = Duration.ofMillis(arrival - departure);
        return new JsonObject()
            .put("idsolution", leg.train().getInteger("number") + "-" + leg.origin() + "-" + leg.destination() + "-" + leg.day().format(ID_DAY))
            .put("direction", "A")
            .put("departuretime", departure)
            .put("arrivaltime", arrival)
            .put("duration", String.format("%02d:%02d", duration.toHours(), duration.toMinutesPart()));
    }

    private Optional<String> stationId(String name) {
        return stations.stream().filter(st -> st.getString("name").equalsIgnoreCase(name))
            .map(st -> st.getString("id")).findFirst();
    }

    private String stationName(JsonObject stop) {
        return stations.stream().filter(st -> st.getString("id").equals(stop.getString("station")))
            .map(st -> st.getString("name")).findFirst().orElse(stop.getString("station"));
    }

    private static String trainIdentifier(JsonObject train) {
        return train.getString("category") + " " + train.getInteger("number");
    }

    private ZonedDateTime at(LocalDate day, String time) {
        return day.atTime(LocalTime.parse(time)).atZone(zone);
    }

    private long millis(LocalDate day, String time) {
        return at(day, time).toInstant().toEpochMilli();
    }

    private String iso(LocalDate day, String time) {
        return at(day, time).toOffsetDateTime().toString();
    }

    private static List<JsonObject> stops(JsonObject train) {
        return objects(train.getJsonArray("stops"));
    }

    private static List<JsonObject> objects(JsonArray array) {
        return array.stream().map(JsonObject.class::cast).collect(Collectors.toList());
    }

    private static void log(final String... msgs) {
        for (final String msg : msgs) {
            System.out.println("[ " + Thread.currentThread().getName() + " ] " + msg);
        }
    }
}
