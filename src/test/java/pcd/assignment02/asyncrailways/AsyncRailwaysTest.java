/*
 * Checks each of the library's five queries end to end against a local HTTP server that is started
 * once from StandInServer. System properties, set before any test runs, tell the library where to
 * send its requests. Every test blocks on the returned Vert.x Future through await, which yields
 * the result or throws ExecutionException. It then compares the result with values from the
 * timetable. Times are checked as instants built in the system zone, the zone the server also
 * uses.
 */
package pcd.assignment02.asyncrailways;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.net.ServerSocket;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pcd.assignment02.solutions.Solution;
import pcd.assignment02.solutions.SolutionDetail;
import pcd.assignment02.stations.StationInfo;
import pcd.assignment02.stubs.StandInServer;
import pcd.assignment02.trains.TrainInfo;
import pcd.assignment02.trains.TrainStop;

/** The five calls against the stand-in server, whose answers follow from stubs/timetable.json. */
class AsyncRailwaysTest {

    private static Vertx server;

    @BeforeAll
    static void startStandIn() throws Exception {
        server = Vertx.vertx();
        // Port 0 makes the system pick a free port, and actualPort reads which one was bound.
        // Awaiting here means the server is listening before any test starts.
        int port = await(StandInServer.start(server, 0)).actualPort();
        System.setProperty("railways.station.host", "localhost");
        System.setProperty("railways.station.port", String.valueOf(port));
        System.setProperty("railways.solutions.url", "http://localhost:" + port + "/msite/api/solutions");
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        await(server.close());
    }

    @Test
    void findsSolutionsBetweenTwoStationsOnADate() throws Exception {
        // From hour 06, both trains going from Forli to Rimini qualify, listed by departure time,
        // and each solution holds exactly one train.
        List<Solution> solutions = await(new TrainSolution().getTrainSolutions("Forli", "Rimini", "A", "17/12/2026", "06"));
        assertEquals(List.of(List.of("REG 3901"), List.of("IC 611")),
            solutions.stream().map(Solution::getTrainsIds).collect(Collectors.toList()));
        Solution first = solutions.get(0);
        assertEquals("Forli", first.getOrigin());
        assertEquals("Rimini", first.getDestination());
        assertEquals(at(6, 56).toInstant(), first.getDepartureTime().toInstant());
        assertEquals(at(7, 30).toInstant(), first.getArrivalTime().toInstant());
        assertEquals(0, first.getChangesNo());
    }

    @Test
    void givesASolutionsDetailsWithStopsAndServices() throws Exception {
        TrainSolution trainSolution = new TrainSolution();
        // Starting from hour 08 drops REG 3901, which leaves at 06:56, so the first solution is IC
        // 611 and its id is passed to the details call.
        String id = await(trainSolution.getTrainSolutions("Forli", "Rimini", "A", "17/12/2026", "08")).get(0).getId();
        SolutionDetail detail = await(trainSolution.getSolutionDetails(id)).get(0);
        assertEquals("IC 611", detail.getTrainId());
        assertEquals(List.of("Ristorazione", "Wi-Fi", "Prima classe"), detail.getServiceList());
        List<TrainStop> stops = detail.getStopList();
        assertEquals(List.of("Forli", "Rimini"), stops.stream().map(TrainStop::getStationName).collect(Collectors.toList()));
        // Forli is a middle stop of IC 611, which starts at Bologna Centrale, so the first stop of
        // the leg carries an arrival time as well as a departure.
        assertEquals(at(10, 52).toInstant(), stops.get(0).getArrivalTime().get().toInstant());
        assertEquals(at(11, 23).toInstant(), stops.get(1).getDepartureTime().get().toInstant());
    }

    @Test
    void givesATrainsStatusByNumber() throws Exception {
        TrainInfo train = await(new RealTimeTrainInfo().getRealTimeTrainInfo(611));
        assertEquals("IC", train.getTrainType());
        assertEquals("Bologna Centrale", train.getDepartureStation());
        assertEquals("Ancona", train.getArrivalStation());
        assertEquals(List.of("S05043", "S05127", "S07021", "S07104", "S07101"), train.getPlannedStationsIds());
        assertEquals("10:15", train.getScheduledDepartureTime());
        assertEquals("6", train.getPlannedTrackDeparture().get());
        assertEquals("1", train.getPlannedTrackArrival().get());
        assertEquals(12, train.getTrainDelay());
        assertEquals("ritardo 12 min.", train.getTrainDelayInWords());
    }

    @Test
    void givesATrainsStatusByDepartureStationNameOrId() throws Exception {
        for (String departure : List.of("Rimini", "S07021")) {
            TrainInfo train = await(new RealTimeTrainInfo().getRealTimeTrainInfo(departure, 3920));
            assertEquals(3920, train.getTrainId());
            assertEquals("S07021", train.getDepartureStationId());
            assertEquals("Bologna Centrale", train.getArrivalStation());
            assertEquals("09:32", train.getScheduledArrivalTime());
        }
    }

    @Test
    void givesAStationsBoardWithEachTrainsStatus() throws Exception {
        RealTimeStationInfo stationInfo = new RealTimeStationInfo();
        // Both board requests are started before either is awaited, so the two run at the same
        // time on one RealTimeStationInfo.
        Future<StationInfo> cesena = stationInfo.getRealTimeStationInfo("Cesena");
        Future<StationInfo> bologna = stationInfo.getRealTimeStationInfo("Bologna Centrale");
        StationInfo board = await(cesena);
        assertEquals("S05128", board.getStationId());
        // Train 3937 ends at Cesena, so it appears among the arrivals but not among the
        // departures.
        assertEquals(List.of(3901, 3920), board.getIdsOfTrainsDeparting());
        assertEquals(List.of(3901, 3920, 3937), board.getIdsOfTrainsArriving());
        // Index 1 of the departures is train 3920, which starts at Rimini and leaves Cesena at
        // 08:32 from track 2.
        assertEquals("08:32", board.getTrainsDeparting().get(1).getPlannedDepartureTimeInStation());
        assertEquals("2", board.getTrainsDeparting().get(1).getPlannedTrackDepartureInStation().get());
        assertEquals("Rimini", board.getTrainsDeparting().get(1).getDepartureStation());
        assertEquals("22:31", board.getTrainsArriving().get(2).getPlannedArrivalTimeInStation());
        assertEquals("Cesena", board.getTrainsArriving().get(2).getArrivalStation());
        assertEquals(List.of(3901, 611, 9801, 3937), await(bologna).getIdsOfTrainsDeparting());
    }

    @Test
    void failedRequestsFailTheFuture() throws Exception {
        TrainSolution trainSolution = new TrainSolution();
        // Each call fails in a different way: an unknown station name for solutions, a well-formed
        // id that matches no train, a station that no search finds, an unknown train number, and
        // an unknown train from a known origin.
        assertThrows(ExecutionException.class,
            () -> await(trainSolution.getTrainSolutions("Nowhere", "Rimini", "A", "17/12/2026", "06")));
        assertThrows(ExecutionException.class, () -> await(trainSolution.getSolutionDetails("1-S1-S2-20261217")));
        assertThrows(ExecutionException.class, () -> await(new RealTimeStationInfo().getRealTimeStationInfo("Nowhere")));
        assertThrows(ExecutionException.class, () -> await(new RealTimeTrainInfo().getRealTimeTrainInfo(1234)));
        assertThrows(ExecutionException.class, () -> await(new RealTimeTrainInfo().getRealTimeTrainInfo("S05043", 1234)));

        String port = System.getProperty("railways.station.port");
        // The system hands out a free port, which is released again as soon as the socket closes,
        // so almost surely nothing listens there and the connection fails.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("railways.station.port", String.valueOf(free.getLocalPort()));
        }
        try {
            ExecutionException failure = assertThrows(ExecutionException.class,
                () -> await(new RealTimeStationInfo().getRealTimeStationInfo("Cesena")));
            assertTrue(failure.getCause().getMessage().contains("Real time station info promise failed"));
        } finally {
            System.setProperty("railways.station.port", port);
        }
    }

    /**
     * Builds a time on 17 December 2026, the date every query uses, in the system zone that the
     * server also applies to timetable times.
     */
    private static ZonedDateTime at(int hour, int minute) {
        return ZonedDateTime.of(2026, 12, 17, hour, minute, 0, 0, ZoneId.systemDefault());
    }

    private static <T> T await(Future<T> future) throws Exception {
        // Waits at most 10 seconds. A failed future surfaces as ExecutionException wrapping its
        // cause, and one that is too late surfaces as TimeoutException.
        return future.toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
    }
}
