/*
 * Read-only accessors shared by summary and detailed travel solutions.
 */
package pcd.assignment02.solutions;

import java.util.Date;

public interface GenericSolution {

	String getId();
	
	String getDirection();

	Date getDepartureTime();

	Date getArrivalTime();

	String getDuration();

}
