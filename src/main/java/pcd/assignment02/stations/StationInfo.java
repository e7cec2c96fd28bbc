/*
 * Per-station view: identity plus the trains departing and arriving there, either as full records
 * or just their numeric ids.
 */
package pcd.assignment02.stations;

import java.util.List;

import pcd.assignment02.trains.TrainArrivingInfo;
import pcd.assignment02.trains.TrainDepartingInfo;

public interface StationInfo {
	
	String getStationId();
	
	String getStationName();
	
	List<TrainDepartingInfo> getTrainsDeparting();
	
	List<TrainArrivingInfo> getTrainsArriving();
	
	List<Integer> getIdsOfTrainsDeparting();
	
	List<Integer> getIdsOfTrainsArriving();
	
}
