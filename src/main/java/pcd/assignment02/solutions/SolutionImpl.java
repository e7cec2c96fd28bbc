/*
 * Builds a summary travel solution from one JSON object in its constructor and exposes the values
 * through getters. Text fields are copied by key, and the departure and arrival epoch-millisecond
 * numbers become Date objects. The trainlist array is reduced to the ordered list of train
 * identifier strings.
 */
package pcd.assignment02.solutions;

import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SolutionImpl implements Solution {

	private String id;
	
	private String origin;
	private String destination;
	private String direction;
	private Date departureTime;
	private Date arrivalTime;
	private String duration;
	private Integer changesNo;
	private Boolean saleable;
	/**
	 * Returned as-is by getTrainsIds, so it is shared with callers rather than copied.
	 */
	private List<String> trainsIds = new ArrayList<>();
	
	public SolutionImpl(JsonObject json) {
		this.id = json.getString("idsolution");
		this.origin = json.getString("origin");
		this.destination = json.getString("destination");
		this.direction = json.getString("direction");
		this.departureTime = new Date(json.getLong("departuretime"));
		this.arrivalTime = new Date(json.getLong("arrivaltime"));
		this.duration = json.getString("duration");
		// Boxed Integer and Boolean keep null when changesno or saleable is absent. The two Date
		// fields differ: a missing key for them throws during unboxing.
		this.changesNo = json.getInteger("changesno");
		this.saleable = json.getBoolean("saleable");
		// One identifier per trainlist entry, in array order; e.g. two entries give a two-element
		// list. An absent trainlist array makes the loop throw NullPointerException.
		for(int c=0; c < json.getJsonArray("trainlist").size(); c++) this.trainsIds.add(json.getJsonArray("trainlist").getJsonObject(c).getString("trainidentifier"));
	}
	
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getOrigin() {
		return this.origin;
	}

	@Override
	public String getDestination() {
		return this.destination;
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
	public List<String> getTrainsIds() {
		return this.trainsIds;
	}

	@Override
	public String getDuration() {
		return this.duration;
	}

	@Override
	public Integer getChangesNo() {
		return this.changesNo;
	}

	@Override
	public Boolean getSaleable() {
		return this.saleable;
	}
	
	@Override
	public String toString() {		
		return new StringBuilder("SolutionImpl [id=")
				.append(id).append(", origin=").append(origin).append(", \ndestination=").append(destination)
				.append(", direction=").append(direction)
				.append(", departureTime=").append(departureTime).append(", \narrivalTime=")
				.append(arrivalTime).append(", duration=").append(duration).append(", changesNo=").append(changesNo)
				.append(", \nsaleable=").append(saleable).append(", \ntrains=").append(trainsIds)
				.append("\n\n]")
				.toString();
	}

}
