/*
 * Builds train and stop objects straight from hand-made JSON, with no server. The tests check how
 * a train's state and tracks follow from its first and last stops and the nonPartito flag. They
 * also check that a stop time which does not parse comes out empty.
 */
package pcd.assignment02.trains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class TrainsTest {

    /**
     * Minimal train JSON whose only two stops are the given ones, so they serve as its departure
     * and arrival.
     */
    private static TrainInfo train(JsonObject first, JsonObject last, boolean notLeft) {
        return new TrainInfoImpl(new JsonObject()
            .put("numeroTreno", 611).put("ritardo", 0).put("nonPartito", notLeft)
            .put("compRitardo", new JsonArray().add("in orario"))
            .put("fermate", new JsonArray().add(first).add(last)));
    }

    @Test
    void trainStateComesFromTheFirstAndLastStops() {
        JsonObject first = new JsonObject().put("binarioProgrammatoPartenzaDescrizione", "6");
        JsonObject last = new JsonObject().put("binarioProgrammatoArrivoDescrizione", "1");
        TrainInfo notLeft = train(first, last, true);
        assertTrue(notLeft.hasNotLeft());
        assertFalse(notLeft.isRunning());
        assertFalse(notLeft.hasArrived());
        assertEquals(Optional.of("6"), notLeft.getPlannedTrackDeparture());
        assertEquals(Optional.empty(), notLeft.getActualTrackDeparture());
        assertEquals(Optional.of("1"), notLeft.getPlannedTrackArrival());
        assertEquals(Optional.empty(), notLeft.getActualTrackArrival());
        assertEquals(Optional.empty(), notLeft.getLastStationDetected());

        // An actual departure time and track on the first stop, with nonPartito false, make the
        // train running but not yet arrived.
        first.put("partenzaReale", 1797503220000L).put("binarioEffettivoPartenzaDescrizione", "7");
        TrainInfo running = train(first, last, false);
        assertTrue(running.isRunning());
        assertFalse(running.hasArrived());
        assertEquals(Optional.of("7"), running.getActualTrackDeparture());

        // Adding an actual arrival on the last stop makes the train arrived and no longer running.
        last.put("arrivoReale", 1797511020000L).put("binarioEffettivoArrivoDescrizione", "2");
        TrainInfo arrived = train(first, last, false);
        assertTrue(arrived.hasArrived());
        assertFalse(arrived.isRunning());
        assertEquals(Optional.of("2"), arrived.getActualTrackArrival());
    }

    @Test
    void stopTimeThatDoesNotParseIsEmpty() {
        // A bare time such as 10:52 has no date or offset and gives empty, while a full ISO
        // date-time with an offset parses.
        TrainStop stop = new TrainStopImpl(new JsonObject().put("stationname", "Forli")
            .put("arrivaltime", "10:52").put("departuretime", "2026-12-17T10:54+01:00"));
        assertEquals(Optional.empty(), stop.getArrivalTime());
        assertEquals(54, stop.getDepartureTime().get().getMinute());
    }
}
