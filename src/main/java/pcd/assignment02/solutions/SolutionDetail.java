/*
 * Detailed view of one train leg: stations, services and timed stops.
 */
package pcd.assignment02.solutions;

import java.util.List;

import pcd.assignment02.trains.TrainStop;

public interface SolutionDetail extends GenericSolution {

	String getTrainId();

	String getDepartureStation();

	String getArrivalStation();

	List<String> getServiceList();

	List<TrainStop> getStopList();

}
