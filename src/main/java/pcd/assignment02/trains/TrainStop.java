/*
 * A stop's station name with optional arrival and departure times.
 */
package pcd.assignment02.trains;

import java.time.ZonedDateTime;
import java.util.Optional;

public interface TrainStop {

	String getStationName();

	Optional<ZonedDateTime> getArrivalTime();

	Optional<ZonedDateTime> getDepartureTime();

}
