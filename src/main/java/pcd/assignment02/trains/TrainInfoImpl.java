/*
 * Turns one train's JSON status object into a record with final fields, reading everything in the
 * constructor. The ordered stop list is kept as raw JSON objects. Its first entry supplies the
 * departure tracks and its last the arrival tracks, and isRunning and hasArrived read those two
 * ends again on each call. The name and id lists are rebuilt from the stops on every call, and the
 * optional track and detection values turn absent keys into Optional.empty. TrainArrivingInfo and
 * TrainDepartingInfo extend this class and pass the same train object to this constructor.
 */
package pcd.assignment02.trains;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class TrainInfoImpl implements TrainInfo {

    private final int trainId;
    private final String trainType;

    private final String departureStation;
    private final String departureStationId;
    private final String arrivalStation;
    private final String arrivalStationId;

    /**
     * Stops in the order of the source array. The constructor needs at least one entry, since the
     * track lookups read index 0 and size - 1.
     */
    private final List<JsonObject> plannedStations;

    /**
     * All four times are stored as the raw strings from the JSON, with no parsing or time-zone
     * handling.
     */
    private final String departureTime;
    private final String arrivalTime;
    private final String scheduledDepartureTime;
    private final String scheduledArrivalTime;

    /**
     * Boxed, so a missing nonPartito key stays null instead of throwing; hasNotLeft returns it
     * unchanged.
     */
    private final Boolean hasNotLeft;

    private final Optional<String> plannedTrackDeparture;
    private final Optional<String> actualTrackDeparture;

    private final Optional<String> plannedTrackArrival;
    private final Optional<String> actualTrackArrival;

    /**
     * An int field, so a missing ritardo key makes the unboxing assignment throw
     * NullPointerException; a missing numeroTreno does the same for trainId.
     */
    private final int trainDelay;
    private final String trainDelayInWords;

    private final Optional<String> lastTimeDetected;
    private final Optional<String> lastStationDetected;

    /**
     * Reads keys in grouped steps. The stop list must be built before the track lookups, which
     * index into it.
     */
    public TrainInfoImpl(JsonObject train) {
        trainId = train.getInteger("numeroTreno");
        trainType = train.getString("compTipologiaTreno");

        // 1 - Starting, ending, and planned stations 
        departureStation = train.getString("origine");
        departureStationId = train.getString("idOrigine");
        arrivalStation = train.getString("destinazione");
        arrivalStationId = train.getString("idDestinazione");
        // A missing fermate array becomes an empty list rather than null, but the track lookups
        // below then fail with IndexOutOfBoundsException.
        plannedStations = convertJsonArrayToList(train.getJsonArray("fermate"));

        // 2 - Departure and arrival times (computed and effective)
        departureTime = train.getString("compOrarioPartenzaZeroEffettivo");
        arrivalTime = train.getString("compOrarioArrivoZeroEffettivo");
        scheduledDepartureTime = train.getString("compOrarioPartenzaZero");
        scheduledArrivalTime = train.getString("compOrarioArrivoZero");

        // 3 - Info about train departure and arrival
        hasNotLeft = train.getBoolean("nonPartito");

        // 4 - Information about tracks number
        plannedTrackDeparture = 
                Optional.ofNullable(plannedStations.get(0)
                                        .getString("binarioProgrammatoPartenzaDescrizione"));
        // ofNullable turns a missing key on the first stop into Optional.empty rather than null.
        actualTrackDeparture = 
                Optional.ofNullable(plannedStations.get(0)
                                        .getString("binarioEffettivoPartenzaDescrizione"));
        // Arrival tracks come from the last stop, index size - 1. With three stops that is index
        // 2; with a single stop it is the same object that supplied the departure tracks.
        plannedTrackArrival = 
                Optional.ofNullable(plannedStations.get(plannedStations.size() - 1)
                                        .getString("binarioProgrammatoArrivoDescrizione"));
        actualTrackArrival = 
                Optional.ofNullable(plannedStations.get(plannedStations.size() - 1)
                                        .getString("binarioEffettivoArrivoDescrizione"));

        // 5 - Delays info
        trainDelay = train.getInteger("ritardo");
        // Only the first element of compRitardo is kept. An absent array throws
        // NullPointerException, and an empty one throws IndexOutOfBoundsException.
        trainDelayInWords = train.getJsonArray("compRitardo").getString(0);
        
        // 6 - Additional info
        lastTimeDetected = Optional.ofNullable(train.getString("compOraUltimoRilevamento"));
        // ofNullable maps an absent key to Optional.empty; the text is kept as received, without
        // parsing.
        lastStationDetected = Optional.ofNullable(train.getString("stazioneUltimoRilevamento"));
    }

    @Override
    public int getTrainId() {
        return trainId;
    }

    @Override
    public String getTrainType() {
        return trainType;
    }

    @Override
    public String getDepartureStation() {
        return departureStation;
    }

    @Override
    public String getDepartureStationId() {
        return departureStationId;
    }

    @Override
    public String getArrivalStation() {
        return arrivalStation;
    }

    @Override
    public String getArrivalStationId() {
        return arrivalStationId;
    }

    @Override
    public List<JsonObject> getPlannedStations() {
        return plannedStations;
    }

    /**
     * Builds a new list on each call, one entry per stop in stop order; a stop without stazione
     * contributes null.
     */
    @Override
    public List<String> getPlannedStationsNames() {
        return plannedStations.stream()
                .map((elem) -> elem.getString("stazione"))
                .collect(Collectors.toList());
    }

    /**
     * Same mapping over the id key, so index i here matches index i of getPlannedStationsNames.
     */
    @Override
    public List<String> getPlannedStationsIds() {
        return plannedStations.stream()
                .map((elem) -> elem.getString("id"))
                .collect(Collectors.toList());
    }
    
    @Override
    public String getDepartureTime() {
        return departureTime;
    }

    @Override
    public String getArrivalTime() {
        return arrivalTime;
    }
    
    @Override
    public String getScheduledDepartureTime() {
        return scheduledDepartureTime;
    }
    
    @Override
    public String getScheduledArrivalTime() {
        return scheduledArrivalTime;
    }

    /**
     * Computed on each call. It is true only when the first stop has a partenzaReale value and the
     * last stop has no arrivoReale value. E.g. a train whose origin shows a real departure while
     * its terminus shows none yet is running; once the terminus records arrivoReale, it becomes
     * false. The stored hasNotLeft flag is not consulted.
     */
    @Override
    public Boolean isRunning() {
        if( plannedStations.get(0).getString("partenzaReale") != null && !this.hasArrived() ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Boolean hasNotLeft() {
        return hasNotLeft;
    }

    /**
     * True exactly when the last stop carries a non-null arrivoReale value; the value itself is
     * not inspected.
     */
    @Override
    public Boolean hasArrived() {
        int lastIndex = plannedStations.size() - 1;
        if( plannedStations.get(lastIndex).getString("arrivoReale") != null ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Optional<String> getPlannedTrackDeparture() {
        return plannedTrackDeparture;
    }

    @Override
    public Optional<String> getActualTrackDeparture() {
        return actualTrackDeparture;
    }

    @Override
    public Optional<String> getPlannedTrackArrival() {
        return plannedTrackArrival;
    }

    @Override
    public Optional<String> getActualTrackArrival() {
        return actualTrackArrival;
    }

    @Override
    public int getTrainDelay() {
        return trainDelay;
    }

    @Override
    public String getTrainDelayInWords() {
        return trainDelayInWords;
    }

    @Override
    public Optional<String> getLastTimeDetected() {
        return lastTimeDetected;
    }

    @Override
    public Optional<String> getLastStationDetected() {
        return lastStationDetected;
    }

    /**
     * Multi-line dump of every field, each on its own tab-indented line. The stop list prints each
     * JsonObject through its own toString, and the subclasses embed this text in theirs.
     */
    @Override
    public String toString() {
        return new StringBuilder("TrainInfoImpl [")
                .append("\n\t")
                    .append("trainId = ")
                        .append(trainId)
                    .append(", ")
                .append("\n\t")
                    .append("trainType = ")
                        .append(trainType)
                    .append(", ")
                .append("\n\t")
                    .append("departureStation = ")
                        .append(departureStation)
                    .append(", ")
                .append("\n\t")
                    .append("departureStationId = ")
                        .append(departureStationId)
                    .append(", ")
                .append("\n\t")
                    .append("arrivalStation = ")
                        .append(arrivalStation)
                    .append(", ")
                .append("\n\t")
                    .append("arrivalStationId = ")
                        .append(arrivalStationId)
                    .append(", ")
                .append("\n\t")
                    .append("plannedStations = ")
                        .append(plannedStations)
                    .append(", ")
                .append("\n\t")
                    .append("departureTime = ")
                        .append(departureTime)
                    .append(", ")
                .append("\n\t")
                    .append("arrivalTime = ")
                        .append(arrivalTime)
                    .append(", ")
                .append("\n\t")
                    .append("scheduledDepartureTime = ")
                        .append(scheduledDepartureTime)
                    .append(", ")
                .append("\n\t")
                    .append("scheduledArrivalTime = ")
                        .append(scheduledArrivalTime)
                    .append(", ")
                .append("\n\t")
                    .append("hasNotLeft = ")
                        .append(hasNotLeft)
                    .append(", ")
                .append("\n\t")
                    .append("plannedTrackDeparture = ")
                        .append(plannedTrackDeparture)
                    .append(", ")
                .append("\n\t")
                    .append("actualTrackDeparture = ")
                        .append(actualTrackDeparture)
                    .append(", ")
                .append("\n\t")
                    .append("plannedTrackArrival = ")
                        .append(plannedTrackArrival)
                    .append(", ")
                .append("\n\t")
                    .append("actualTrackArrival = ")
                        .append(actualTrackArrival)
                    .append(", ")
                .append("\n\t")
                    .append("trainDelay = ")
                        .append(trainDelay)
                    .append(", ")
                .append("\n\t")
                    .append("trainDelayInWords = ")
                        .append(trainDelayInWords)
                    .append(", ")
                .append("\n\t")
                    .append("lastTimeDetected = ")
                        .append(lastTimeDetected)
                    .append(", ")
                .append("\n\t")
                    .append("lastStationDetected = ")
                        .append(lastStationDetected)
                .append("\n]")
                .toString();
    }
    
    /**
     * Copies the array's objects into a new ArrayList in order; a null array gives an empty list,
     * not null. Each element is read with getJsonObject, so a non-object entry makes the copy
     * throw ClassCastException.
     */
    private List<JsonObject> convertJsonArrayToList(JsonArray jsonArray) {
        
        List<JsonObject> list = new ArrayList<JsonObject>();
        
        if (jsonArray != null) {
            int len = jsonArray.size();
            for (int i = 0; i < len; i++){
                list.add(jsonArray.getJsonObject(i));
            } 
            return list;
        } else {
            return list; 
        }
    }

}
