package pcd.assignment02.trains;

import io.vertx.core.json.JsonObject;

import java.util.Optional;

// It extends TrainInfoImpl, because all the information about the train are still available
// plus some additional information
public class TrainArrivingInfo extends TrainInfoImpl {

    // We don't put this information in TrainInfoImpl, because these
    // informations change when applied to a particular station
    private final String plannedArrivalTimeInStation;
    /**
     * Empty when this station's entry has no planned arrival track.
     */
    private final Optional<String> plannedTrackArrivalInStation;

    /**
     * train supplies the train's overall status. trainInStation is the entry for this station and
     * supplies only the arrival time and track.
     */
    public TrainArrivingInfo(JsonObject train, JsonObject trainInStation) {
        super(train);
        // Kept as the raw string. It is null if the entry lacks it.
        plannedArrivalTimeInStation = trainInStation.getString("compOrarioArrivo");
        plannedTrackArrivalInStation = 
                Optional.ofNullable(trainInStation.getString("binarioProgrammatoArrivoDescrizione"));
    }

    public String getPlannedArrivalTimeInStation() {
        return plannedArrivalTimeInStation;
    }

    public Optional<String> getPlannedTrackArrivalInStation() {
        return plannedTrackArrivalInStation;
    }

    @Override
    public String toString() {
        return new StringBuilder("TrainArrivingInfo [")
                .append("\n")
                    .append(super.toString())
                .append("\n\tplannedArrivalTimeInStation = ")
                    .append(plannedArrivalTimeInStation)
                .append(", ")
                .append("\n\tplannedTrackArrivalInStation = ")
                    .append(plannedTrackArrivalInStation)
                .append("\n]")
                .toString();
    }

}
