/*
 * Lazily creates one shared Vertx instance on the first getInstance call and returns that same
 * instance on every later call.
 */
package pcd.assignment02;

import io.vertx.core.Vertx;

public class VertxSingleton {
    private static VertxSingleton instance;
    private final Vertx vertx;

    private VertxSingleton() {
        vertx = Vertx.vertx();
    }

    public static VertxSingleton getInstance() {
        if (instance == null) {
            instance = new VertxSingleton();
        }
        return instance;
    }

    public Vertx getVertx() {
        return vertx;
    }
}
