/*
 * Builds one detailed solution leg from a JSON object in a single constructor pass, then serves
 * the values through getters. Scalar fields are copied straight from their keys, and the two
 * epoch-millisecond numbers become Date objects. Service entries are reduced to their description
 * strings, and each stop entry is handed to TrainStopImpl for its own parsing. Nothing changes
 * after construction except through the lists the getters hand out.
 */
package pcd.assignment02.solutions;

import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pcd.assignment02.trains.TrainStop;
import pcd.assignment02.trains.TrainStopImpl;

public class SolutionDetailImpl implements SolutionDetail {

	private String id;
	
	private String trainId;
	private String departureStation;
	private String arrivalStation;
	/**
	 * Filled in array order by the constructor; getServiceList returns this same list, so a
	 * caller's changes show here too.
	 */
	private List<String> services = new ArrayList<>();
	private List<TrainStop> stopList = new ArrayList<>();
	private String direction;
	private Date departureTime;
	private Date arrivalTime;
	private String duration;
	
	public SolutionDetailImpl(JsonObject json) {
		this.id = json.getString("idsolution");
		this.direction = json.getString("direction");
		// getLong yields a boxed value; if the key is missing, unboxing that null for the Date
		// constructor throws NullPointerException.
		this.departureTime = new Date(json.getLong("departuretime"));
		this.arrivalTime = new Date(json.getLong("arrivaltime"));
		this.duration = json.getString("duration");
		// Each servicelist element contributes only its servicedesc string. An absent servicelist
		// array makes getJsonArray return null, and the loop then throws.
		for(int c=0; c < json.getJsonArray("servicelist").size(); c++) this.services.add(json.getJsonArray("servicelist").getJsonObject(c).getString("servicedesc"));
		for(int c=0; c < json.getJsonArray("stoplist").size(); c++) this.stopList.add(new TrainStopImpl(json.getJsonArray("stoplist").getJsonObject(c)));
		this.departureStation = json.getString("departurestation");
		this.arrivalStation = json.getString("arrivalstation");
		this.trainId = json.getString("trainidentifier");
	}
	
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getDirection() {
		return this.direction;
	}

	@Override
	public Date getDepartureTime() {
		return this.departureTime;
	}

	@Override
	public Date getArrivalTime() {
		return this.arrivalTime;
	}

	@Override
	public String getDuration() {
		return this.duration;
	}

	@Override
	public String getTrainId() {
		return this.trainId;
	}

	@Override
	public String getDepartureStation() {
		return this.departureStation;
	}

	@Override
	public String getArrivalStation() {
		return this.arrivalStation;
	}

	@Override
	public List<String> getServiceList() {
		return this.services;
	}

	@Override
	public List<TrainStop> getStopList() {
		return this.stopList;
	}
	
	@Override
	public String toString() {		
		return new StringBuilder("SolutionDetailImpl [id=")
				.append(id).append(", trainId=").append(trainId).append(", \ndepartureStation=").append(departureStation)
				.append(", arrivalStation=").append(arrivalStation).append(", \nservices=").append(services).append(", \nstopList=").append(stopList)
				.append(", \ndirection=").append(direction)
				.append(", departureTime=").append(departureTime).append(", \narrivalTime=")
				.append(arrivalTime).append(", duration=").append(duration).append("]\n\n\n")
				.toString();
	}
	
}
