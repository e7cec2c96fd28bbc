/*
 * Contract for a train's status record. It covers identity, endpoints with their ids, the ordered
 * planned stops as raw JSON, actual and scheduled times as text, and progress flags. It also has
 * optional planned and actual tracks, the delay as a number and as text, and the last detection
 * point when known.
 */
package pcd.assignment02.trains;

import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Optional;

public interface TrainInfo {

    int getTrainId();

    String getTrainType();

    String getDepartureStation();
    String getDepartureStationId();
    
    String getArrivalStation();
    String getArrivalStationId();

    List<JsonObject> getPlannedStations();
    List<String> getPlannedStationsNames();
    List<String> getPlannedStationsIds();
    
    String getDepartureTime();
    String getArrivalTime();
    
    String getScheduledDepartureTime();
    String getScheduledArrivalTime();
    
    Boolean isRunning();
    Boolean hasNotLeft();
    Boolean hasArrived();

    Optional<String> getPlannedTrackDeparture();
    Optional<String> getActualTrackDeparture();

    Optional<String> getPlannedTrackArrival();
    Optional<String> getActualTrackArrival();

    int getTrainDelay();
    String getTrainDelayInWords();

    Optional<String> getLastTimeDetected();
    Optional<String> getLastStationDetected();

}
