/*
 * Fetches travel solutions between two stations, and the details of one solution, through a single
 * WebSolution helper built on the shared Vertx. Each method attaches logging handlers to the
 * helper's promise and returns that same future, so callers receive the helper's outcome
 * unchanged.
 */
package pcd.assignment02.asyncrailways;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

import java.util.List;

import pcd.assignment02.VertxSingleton;
import pcd.assignment02.solutions.Solution;
import pcd.assignment02.solutions.SolutionDetail;
import pcd.assignment02.web.WebSolution;

public class TrainSolution {
    private final Vertx vertx;
    private final WebSolution helper;

    public TrainSolution() {
        this.vertx = VertxSingleton.getInstance().getVertx();
        this.helper = new WebSolution(this.vertx);
    }

    /**
     * All five arguments are passed to the helper as they are, with no checks or conversion here.
     */
    public Future<List<Solution>> getTrainSolutions(String origin, String destination,
                                           String arflag, String adate, String atime) {
        Promise<List<Solution>> p = this.helper.getSolution(origin, destination, arflag, adate, atime);
        p.future()
            .onSuccess(res -> log(res.toString()))
            .onFailure(t -> log("Reacting to timeout - failure: " + t.getMessage()));

        return p.future();
    }

    public Future<List<SolutionDetail>> getSolutionDetails(String id) {
        Promise<List<SolutionDetail>> pD = this.helper.getSolutionDetails(id);
        pD.future()
            .onSuccess((res) -> log(res.toString()))
            .onFailure(t -> log("Reacting to timeout - failure: " + t.getMessage()));

        return pD.future();
    }

    /**
     * Prefixes each message with the current thread's name, the same way as in the other async
     * classes.
     */
    private void log(final String... msgs) {
        for (final String msg : msgs) {
            System.out.println("[ " + Thread.currentThread().getName() + " ] " + msg);
        }
    }
}
