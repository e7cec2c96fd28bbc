package pcd.assignment02.trains;

import io.vertx.core.json.JsonObject;

import java.util.Optional;

// It extends TrainInfoImpl, because all the information about the train are still available
// plus some additional information
public class TrainDepartingInfo extends TrainInfoImpl {
    
    // We don't put this information in TrainInfoImpl, because these
    // informations change when applied to a particular station
    private final String plannedDepartureTimeInStation;
    /**
     * Empty when this station's entry has no planned departure track.
     */
    private final Optional<String> plannedTrackDepartureInStation;

    /**
     * train supplies the train's overall status. trainInStation is the entry for this station and
     * supplies only the departure time and track.
     */
    public TrainDepartingInfo(JsonObject train, JsonObject trainInStation) {
        super(train);
        // Kept as the raw string. It is null if the entry lacks it.
        plannedDepartureTimeInStation = trainInStation.getString("compOrarioPartenza");
        plannedTrackDepartureInStation = 
                Optional.ofNullable(trainInStation.getString("binarioProgrammatoPartenzaDescrizione"));
    }
    
    public String getPlannedDepartureTimeInStation() {
        return plannedDepartureTimeInStation;
    }
    
    public Optional<String> getPlannedTrackDepartureInStation() {
        return plannedTrackDepartureInStation;
    }

    @Override
    public String toString() {
        return new StringBuilder("TrainDepartingInfo [")
                .append("\n")
                    .append(super.toString())
                .append("\n\tplannedDepartureTimeInStation = ")
                    .append(plannedDepartureTimeInStation)
                .append(", ")
                .append("\n\tplannedTrackDepartureInStation = ")
                    .append(plannedTrackDepartureInStation)
                .append("\n]")
                .toString();
    }

}
