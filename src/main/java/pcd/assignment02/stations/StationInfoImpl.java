/*
 * Holds a station's identity and the departing and arriving train lists passed in by the caller,
 * storing those lists by reference. The id accessors derive a fresh list on each call by mapping
 * every train record to its number, keeping order and duplicates.
 */
package pcd.assignment02.stations;

import java.util.List;
import java.util.stream.Collectors;

import pcd.assignment02.trains.TrainArrivingInfo;
import pcd.assignment02.trains.TrainDepartingInfo;

public class StationInfoImpl implements StationInfo {

	private final String stationId;
	private final String stationName;
	
	private final List<TrainDepartingInfo> trainsDeparting;
	private final List<TrainArrivingInfo> trainsArriving;
	
	public StationInfoImpl(String stationId, String stationName, List<TrainDepartingInfo> trainDepartingInfoList, List<TrainArrivingInfo> trainArrivingInfoList) {
		this.stationId = stationId;
		this.stationName = stationName;
		// Neither list is checked for null. A null list is returned as null by its getter and
		// makes the matching id method throw.
		this.trainsDeparting = trainDepartingInfoList;
		this.trainsArriving = trainArrivingInfoList;
	}

	@Override
	public String getStationId() {
		return stationId;
	}

	@Override
	public String getStationName() {
		return stationName;
	}

	@Override
	public List<TrainDepartingInfo> getTrainsDeparting() {
		return trainsDeparting;
	}

	@Override
	public List<TrainArrivingInfo> getTrainsArriving() {
		return trainsArriving;
	}

	@Override
	public List<Integer> getIdsOfTrainsDeparting() {
		// Each int id is boxed into the new list; e.g. departing trains numbered 5 and 9 give [5,
		// 9].
		return trainsDeparting.stream().map((elem) -> elem.getTrainId()).collect(Collectors.toList());
	}

	@Override
	public List<Integer> getIdsOfTrainsArriving() {
		return trainsArriving.stream().map((elem) -> elem.getTrainId()).collect(Collectors.toList());
	}

	@Override
	public String toString() {		
		return new StringBuilder("StationInfoImpl [")
				.append("stationId=").append(stationId).append(", ")
				.append("stationName=").append(stationName).append(", ")
				.append("trainsDeparting=").append(trainsDeparting).append(", ")
				.append("trainsArriving=").append(trainsArriving).append("]")
				.toString();
	}
	
}
