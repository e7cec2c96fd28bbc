/*
 * Builds a stop from JSON, parsing the arrivaltime and departuretime strings as ISO date-times
 * with a zone. A missing or unparsable value leaves the matching Optional empty instead of
 * throwing. Both fields start as Optional.empty and are only reassigned to Optionals, so neither
 * getter returns null.
 */
package pcd.assignment02.trains;

import io.vertx.core.json.JsonObject;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Optional;

public class TrainStopImpl implements TrainStop {

	private String stationName;
	private Optional<ZonedDateTime> arrivalTime = Optional.empty();
	private Optional<ZonedDateTime> departureTime = Optional.empty();
	
	public TrainStopImpl(JsonObject json) {
		this.stationName = json.getString("stationname");
		if(json.getString("arrivaltime")!=null) 
			try {
				this.arrivalTime = Optional.ofNullable(ZonedDateTime.parse(json.getString("arrivaltime"), DateTimeFormatter.ISO_DATE_TIME));
			} catch (DateTimeParseException e) {
				// Reached for text that ISO_DATE_TIME rejects. This includes a date-time with no
				// offset or zone, which cannot form a ZonedDateTime.
				this.arrivalTime = Optional.empty();
			}
		// Same steps for departure, done whether or not the arrival parsed.
		if(json.getString("departuretime")!=null) 
			try {
				this.departureTime = Optional.ofNullable(ZonedDateTime.parse(json.getString("departuretime"), DateTimeFormatter.ISO_DATE_TIME));
			} catch (DateTimeParseException e) {
				this.departureTime = Optional.empty();
			}
	}
	
	@Override
	public String getStationName() {
		return this.stationName;
	}

	@Override
	public Optional<ZonedDateTime> getArrivalTime() {
		return this.arrivalTime;
	}

	@Override
	public Optional<ZonedDateTime> getDepartureTime() {
		return this.departureTime;
	}

	@Override
	public String toString() {		
		return new StringBuilder("TrainStopImpl [stationName=")
				.append(stationName).append(", arrivalTime=").append(arrivalTime)
				.append(", departureTime=").append(departureTime)
				.append("]")
				.toString();
	}
}
