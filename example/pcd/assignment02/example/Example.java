/*
 * Runs the library's five asynchronous queries as one chain of Vert.x futures, each started only
 * once the previous one has succeeded, and prints every result under a title. The first failure
 * skips all later steps and prints its message. Either way, the shared Vert.x instance is closed
 * at the end.
 */
package pcd.assignment02.example;

import pcd.assignment02.VertxSingleton;
import pcd.assignment02.asyncrailways.RealTimeStationInfo;
import pcd.assignment02.asyncrailways.RealTimeTrainInfo;
import pcd.assignment02.asyncrailways.TrainSolution;

/**
 * Calls the library's five calls one after the other and prints what each returns.
 * Arguments: station name, train number, the train's departure station (name or id), origin,
 * destination, date (dd/MM/yyyy), hour (HH).
 */
public class Example {

    public static void main(String[] args) {
        final String station = args[0];
        // A train number that is not numeric throws NumberFormatException here, before any request
        // is made.
        final int trainNumber = Integer.parseInt(args[1]);
        final String departureStation = args[2];
        final TrainSolution trainSolution = new TrainSolution();
        final RealTimeTrainInfo trainInfo = new RealTimeTrainInfo();

        trainSolution.getTrainSolutions(args[3], args[4], "A", args[5], args[6])
            .compose(solutions -> {
                show("Travel solutions", solutions);
                // If no solution was found, get(0) throws inside compose. Vert.x turns that into a
                // failed future, so the failure handler prints it.
                return trainSolution.getSolutionDetails(solutions.get(0).getId());
            })
            .compose(details -> {
                show("Details of the first solution", details);
                return trainInfo.getRealTimeTrainInfo(trainNumber);
            })
            .compose(train -> {
                show("Train " + trainNumber, train);
                return trainInfo.getRealTimeTrainInfo(departureStation, trainNumber);
            })
            .compose(train -> {
                show("Train " + trainNumber + " from " + departureStation, train);
                return new RealTimeStationInfo().getRealTimeStationInfo(station);
            })
            .onSuccess(board -> show("Board of " + station, board))
            .onFailure(err -> show("Failed", err.getMessage()))
            .onComplete(done -> VertxSingleton.getInstance().getVertx().close());
    }

    private static void show(final String title, final Object result) {
        System.out.println("\n==== " + title + "\n" + result);
    }
}
