/*
 * Resolves a train's real-time status asynchronously and returns a future of a TrainInfo built
 * from the train JSON. A station id is found first in one of three ways: from the train number
 * alone, from a station name lookup, or taken as given. Every path ends in completeWithTrainInfo,
 * which completes or fails the caller's promise. All requests use the Vertx instance held by
 * VertxSingleton.
 */
package pcd.assignment02.asyncrailways;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import pcd.assignment02.VertxSingleton;
import pcd.assignment02.trains.TrainInfo;
import pcd.assignment02.trains.TrainInfoImpl;
import pcd.assignment02.web.WebStationInfo;
import pcd.assignment02.web.WebTrainInfo;

public class RealTimeTrainInfo {

    private final Vertx vertx;

    public RealTimeTrainInfo() {
        this.vertx = VertxSingleton.getInstance().getVertx();
    }

    /**
     * Here the station id comes from a lookup on the train number itself, so the caller needs no
     * station.
     */
    public Future<TrainInfo> getRealTimeTrainInfo(int trainId) {
        Promise<TrainInfo> trainInfoPromise = Promise.promise();
        final Future<String> stationIdFuture = new WebStationInfo(this.vertx)
            .getStationByTrain(trainId).future();

        stationIdFuture.onSuccess(stationId -> {
            log(stationId);
            this.completeWithTrainInfo(stationId, trainId, trainInfoPromise);
        }).onFailure(t -> {
            log("Real time train failure - Got: " + t.getMessage());
            trainInfoPromise.fail("Real time train info promise failed");
        });

        return trainInfoPromise.future();
    }

    public Future<TrainInfo> getRealTimeTrainInfo(String departureStation, int trainId) {
        // Any digit makes the string count as an id. For example, "AB12" goes straight to the
        // train request, while "Roma" is first resolved by name.
        if (departureStation.matches(".*\\d.*")) return this.getRealTimeTrainInfoWithId(departureStation, trainId);
        return this.getRealTimeTrainInfoWithName(departureStation, trainId);
    }

    private Future<TrainInfo> getRealTimeTrainInfoWithName(String departureStation, int trainId) {
        Promise<TrainInfo> trainInfoPromise = Promise.promise();
        final Future<JsonObject> stationFuture = new WebStationInfo(this.vertx)
            .getStationByName(departureStation).future();

        stationFuture.onSuccess(station -> {
            log("Success - Station : " + station.encodePrettily());
            String stationId = station.getString("id");
            this.completeWithTrainInfo(stationId, trainId, trainInfoPromise);
        }).onFailure(t -> {
            log("Real time train failure - Got: " + t.getMessage());
            trainInfoPromise.fail("Real time train info promise failed");
        });

        return trainInfoPromise.future();
    }

    /**
     * No lookup is needed, so the promise is settled straight from the train request.
     */
    private Future<TrainInfo> getRealTimeTrainInfoWithId(String stationId, int trainId) {
        Promise<TrainInfo> trainInfoPromise = Promise.promise();
        this.completeWithTrainInfo(stationId, trainId, trainInfoPromise);
        return trainInfoPromise.future();
    }

    /**
     * Settles the promise it is given instead of returning a new one, so all three paths share the
     * same success and failure handling.
     */
    private void completeWithTrainInfo(String stationId, int trainId, Promise<TrainInfo> trainInfoPromise) {
        final Future<JsonObject> trainFuture = new WebTrainInfo(this.vertx)
                .getRealTimeTrainInfo(stationId, trainId).future();

        trainFuture.onSuccess(train -> {
                trainInfoPromise.complete(new TrainInfoImpl(train));
        }).onFailure(t -> {
                // The original error is only logged; callers see only a fixed failure message.
                log("Real time train failure - Got: " + t.getMessage());
                trainInfoPromise.fail("Real time train info promise failed");
        });
    }

    private void log(final String... msgs) {
        for (final String msg : msgs) {
            System.out.println("[ " + Thread.currentThread().getName() + " ] " + msg);
        }
    }
}
