/*
 * Builds a StationInfo for a named station by chaining asynchronous lookups. The station's JSON
 * gives its id and long name. Then the departing and arriving train lists are fetched side by
 * side, and each listed train gets its own real-time lookup. Both lists are finally combined into
 * a StationInfoImpl. Every stage returns a promise's future at once. Any failure along the chain
 * fails the outer promise with a fixed message. All lookups share the Vertx instance held by
 * VertxSingleton.
 */
package pcd.assignment02.asyncrailways;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import pcd.assignment02.VertxSingleton;
import pcd.assignment02.stations.StationInfo;
import pcd.assignment02.stations.StationInfoImpl;
import pcd.assignment02.trains.TrainArrivingInfo;
import pcd.assignment02.trains.TrainDepartingInfo;
import pcd.assignment02.web.WebStationInfo;
import pcd.assignment02.web.WebTrainInfo;

public class RealTimeStationInfo {

    private final Vertx vertx;

    public RealTimeStationInfo() {
        this.vertx = VertxSingleton.getInstance().getVertx();
    }

    /**
     * Returns at once. The future succeeds only after the station lookup and both train-list
     * futures succeed, and fails if any of them fails; the underlying error is only logged, never
     * passed on.
     */
    public Future<StationInfo> getRealTimeStationInfo(final String departureStationName) {
        final Promise<StationInfo> stationInfoPromise = Promise.promise();
        Future<JsonObject> stationFuture = this.getStationBasicInfo(departureStationName);

        stationFuture.onSuccess(station -> {
            log("Success - Station: " + station.encodePrettily());
            // Reads the keys "id" and "nomeLungo" from the station JSON; if a key is absent,
            // getString yields null, and that null is handed on to the train lookups.
            String stationId = station.getString("id");
            String stationName = station.getString("nomeLungo");

            // Both train-list requests are started before either one finishes, so they are in
            // flight together.
            Future<List<TrainDepartingInfo>> df = this.getDepartingTrains(stationId, stationName);
            Future<List<TrainArrivingInfo>> af = this.getArrivingTrains(stationId, stationName);

            // CompositeFuture.all fails as soon as either list fails, so one failed list loses the
            // whole station result.
            CompositeFuture.all(df, af)
                .onSuccess(res -> {
                    // Passes the lists that the two train helpers' futures succeeded with.
                    stationInfoPromise.complete(this.createStationInfo(stationId, stationName, df.result(), af.result()));
                })
                .onFailure(err -> {
                    log("Real time station failure - Got: " + err.getMessage());
                    stationInfoPromise.fail("Real time station info promise failed");
                });
        }).onFailure(t -> {
            log("Real time station failure - Got: " + t.getMessage());
            stationInfoPromise.fail("Real time station info promise failed");
        });
        return stationInfoPromise.future();
    }

    private Future<JsonObject> getStationBasicInfo(final String departureStationName) {
        // Each of these helpers creates a new WebStationInfo over the shared Vertx and turns its
        // promise into a future.
        return new WebStationInfo(this.vertx).getStationByName(departureStationName).future();
    }

    private Future<List<JsonObject>> getDepartingTrainsBasicInfo(final String stationId) {
        return new WebStationInfo(this.vertx).getDepartingTrains(stationId).future();
    }

    private Future<List<JsonObject>> getArrivingTrainsBasicInfo(final String stationId) {
        return new WebStationInfo(this.vertx).getArrivingTrains(stationId).future();
    }

    private Future<List<TrainDepartingInfo>> getDepartingTrains(final String stationId, final String stationName) {
        Promise<List<TrainDepartingInfo>> departingTrainsPromise = Promise.promise();
        final Future<List<JsonObject>> stationDepartingTrains = this.getDepartingTrainsBasicInfo(stationId);

        stationDepartingTrains.onSuccess(departingTrains -> {
            // The raw Future list is the form CompositeFuture.all accepts. Futures are added in
            // the same order as departingTrains so that the indexes match later.
            final List<Future> departingFutures = new ArrayList<>();

            departingTrains.stream().forEach(dtrain -> {
                // Each train's own origin station code and train number key its real-time lookup,
                // not this station's id.
                final String departureStationId = dtrain.getString("codOrigine");
                final int trainId =  dtrain.getInteger("numeroTreno");
                departingFutures.add(new WebTrainInfo(this.vertx).getRealTimeTrainInfo(departureStationId, trainId).future());
            });

            // An empty train list gives all() no futures, so it succeeds at once and the promise
            // completes with an empty list.
            CompositeFuture.all(departingFutures).onSuccess(res -> {
                // list() keeps the order in which the futures were given, so result.get(idx)
                // matches departingTrains.get(idx). For example, with trains A and B, index 1
                // pairs B's real-time JSON with B's basic entry.
                List<Object> result = res.result().list();
                final List<TrainDepartingInfo> trainDeparting = new ArrayList<>();

                IntStream.range(0, result.size()).forEach(idx -> {
                    trainDeparting.add(new TrainDepartingInfo((JsonObject) result.get(idx), departingTrains.get(idx)));
                });
                departingTrainsPromise.complete(trainDeparting);
            }).onFailure((err) -> {
                // A single failed train lookup fails the whole departing list.
                log("Something went wrong on the Departing Trains" + err.getMessage());
                departingTrainsPromise.fail("Departing Trains promise failed");
            });
        }).onFailure((err) -> {
            // Reached when the basic departing list itself could not be fetched.
            log("Something went wrong on the Departing Trains" + err.getMessage());
            departingTrainsPromise.fail("Departing Trains promise failed");
        });

        return departingTrainsPromise.future();
    }

    /**
     * Works like getDepartingTrains, but for the arriving list: each train's real-time JSON is
     * paired by index with its arriving entry to build a TrainArrivingInfo.
     */
    private Future<List<TrainArrivingInfo>> getArrivingTrains(final String stationId, final String stationName) {
        Promise<List<TrainArrivingInfo>> arrivingTrainsPromise = Promise.promise();
        final Future<List<JsonObject>> stationArrivingTrains = this.getArrivingTrainsBasicInfo(stationId);

        stationArrivingTrains.onSuccess(arrivingTrains -> {
            final List<Future> arrivingFutures = new ArrayList<>();

            arrivingTrains.stream().forEach(atrain -> {
                final String departureStationId = atrain.getString("codOrigine");
                final int trainId =  atrain.getInteger("numeroTreno");
                arrivingFutures.add(new WebTrainInfo(this.vertx).getRealTimeTrainInfo(departureStationId, trainId).future());
            });

            // Also here, one failed train lookup fails the whole arriving list, and an empty list
            // completes at once with no entries.
            CompositeFuture.all(arrivingFutures).onSuccess(res -> {
                List<Object> result = res.result().list();
                final List<TrainArrivingInfo> trainArriving = new ArrayList<>();

                IntStream.range(0, result.size()).forEach(idx -> {
                    trainArriving.add(new TrainArrivingInfo((JsonObject) result.get(idx), arrivingTrains.get(idx)));
                });
                arrivingTrainsPromise.complete(trainArriving);
            }).onFailure((err) -> {
                log("Something went wrong on the Arriving Trains" + err.getMessage());
                arrivingTrainsPromise.fail("Arriving Trains promise failed");
            });

        }).onFailure((err) -> {
            log("Something went wrong on the Arriving Trains" + err.getMessage());
            arrivingTrainsPromise.fail("Arriving Trains promise failed");
        });

        return arrivingTrainsPromise.future();
    }

    /**
     * Passes the id, the name and both lists to StationInfoImpl in that order.
     */
    private StationInfo createStationInfo(String stationId, String stationName, final List<TrainDepartingInfo> trainsDeparting, final List<TrainArrivingInfo> trainsArriving) {
        return new StationInfoImpl(
            stationId,
            stationName,
            trainsDeparting,
            trainsArriving
        );
    }

    /**
     * Prefixes each message with the current thread's name, which shows the thread that ran each
     * callback.
     */
    private void log(final String... msgs) {
        for (final String msg : msgs) {
            System.out.println("[ " + Thread.currentThread().getName() + " ] " + msg);
        }
    }
}
