/*
 * Fetches one train's real-time progress for a station as a JSON object over plain HTTP, to a host
 * and port taken from system properties with defaults. The streamed body goes through a parser
 * whose handler completes the promise with the value of the first parser event. When the response
 * ends without one the promise fails, and transport or parse errors fail it as well.
 */
package pcd.assignment02.web;

import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.parsetools.JsonParser;
import io.vertx.ext.web.client.WebClient;
import io.vertx.ext.web.codec.BodyCodec;

import java.util.Calendar;
import java.util.Date;

public class WebTrainInfo {

	private final WebClient client;
	private final String host = System.getProperty("railways.station.host", WEB_SITE);
	private final int port = Integer.getInteger("railways.station.port", 80);
	
    private static final String WEB_SITE = "www.viaggiatreno.it";
    private static final String WEB_SITE_URI = "/viaggiatrenomobile/resteasy/viaggiatreno/andamentoTreno/";
	
	public WebTrainInfo(Vertx vertx)  {
        client = WebClient.create(vertx);
    }
	
	public Promise<JsonObject> getRealTimeTrainInfo(String stationId, int trainId) {
		Promise<JsonObject> promise = Promise.promise();
		// Current epoch milliseconds, sent as the last path segment after the station id and train
		// id.
		long date = new Date().getTime();
				
		log("Getting real time train " + trainId + " info of station " + stationId + " at " + Calendar.getInstance().getTime());
				
		JsonParser parser = JsonParser.newParser().objectValueMode();
		parser.handler(event -> {
			JsonObject object = event.objectValue();
			// No null check here: the first event's value, whatever it is, completes the promise.
			promise.complete(object);
		});
		parser.exceptionHandler(err -> promise.tryFail(err));
		
		client
		.get(port, host, WEB_SITE_URI + stationId + "/" + trainId + "/" + date)
		.as(BodyCodec.jsonStream(parser))
		.send()
    	.onSuccess(res -> {
    		log("Received response with status code: " + res.statusCode());
    		// The whole body has been parsed by now: without an object the promise fails.
    		promise.tryFail("Train info promise failed");
    	})
    	.onFailure(err -> {
    		log("Something went wrong " + err.getMessage());
    		promise.fail("Train info promise failed");
    	});
	    return promise;
	}
	 
	/**
	 * Each message is printed on its own line, prefixed with the current thread's name.
	 */
	private void log(String... msgs) {
	    for (String msg : msgs) {
	        System.out.println("[ " + Thread.currentThread().getName() + " ] " + msg);
	    }
	}

}
