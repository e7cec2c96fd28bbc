/*
 * Summary travel solution: endpoints, train identifiers, change count and saleability.
 */
package pcd.assignment02.solutions;

import java.util.List;

public interface Solution extends GenericSolution {

	String getOrigin();

	String getDestination();

	List<String> getTrainsIds();

	Integer getChangesNo();

	Boolean getSaleable();

}
