/*
 * Looks up stations and trains and fetches a station's arriving or departing train lists, each
 * request streaming its JSON body through a parser whose events complete or fill a Promise. The
 * two single-result lookups complete with the first object parsed and fail once the response ends
 * without one. The two list lookups share getTrains, which collects every object and completes
 * when the response arrives. Parse errors reach the promise through the parser's exception
 * handler, and host and port come from system properties.
 */
package pcd.assignment02.web;

import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.parsetools.JsonParser;
import io.vertx.ext.web.client.WebClient;
import io.vertx.ext.web.codec.BodyCodec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Queries the station endpoints over plain HTTP (port 80 unless set, no SSL). No status check is made, so any
 * response reaches onSuccess.
 */
public class WebStationInfo {
	
    private static final String WEB_SITE = "www.viaggiatreno.it";
    private static final String URI_CERCA_STAZIONE = "/viaggiatrenonew/resteasy/viaggiatreno/cercaStazione/";
    private static final String URI_ARRIVING = "/viaggiatrenonew/resteasy/viaggiatreno/arrivi/";
    private static final String URI_DEPARTING = "/viaggiatrenonew/resteasy/viaggiatreno/partenze/";
    private static final String URI_SEARCH_STATION_ID = "/viaggiatrenonew/resteasy/viaggiatreno/cercaNumeroTreno/";
    
    private final WebClient client;
    /**
     * Overridden by the system property railways.station.host; the same property is read by the
     * train info client.
     */
    private final String host = System.getProperty("railways.station.host", WEB_SITE);
    /**
     * Overridden by the system property railways.station.port.
     */
    private final int port = Integer.getInteger("railways.station.port", 80);

    public WebStationInfo(Vertx vertx)  {
        client = WebClient.create(vertx);
    }
    
    public Promise<JsonObject> getStationByName(String stationName) {
    		Promise<JsonObject> promise = Promise.promise();
        JsonParser parser = JsonParser.newParser().objectValueMode();
		parser.handler(event -> {
			JsonObject object = event.objectValue();
						
            // Only the first object completes the promise; the isComplete check ignores any later
            // ones.
            if  (object != null && !promise.future().isComplete()) {
	            	    promise.complete(object);
            } 
		});
		// tryFail, since an object may already have completed the promise.
		parser.exceptionHandler(err -> promise.tryFail(err));
		
		// Only spaces are escaped in the station name, so "Santa Maria" becomes "Santa%20Maria";
		// other characters pass through unchanged.
		client
		.get(port, host, URI_CERCA_STAZIONE + stationName.replace(" ", "%20"))
		.as(BodyCodec.jsonStream(parser))
		.send()
    		.onSuccess(res -> {
    			log("Received response with status code: " + res.statusCode());
    			// The whole body has been parsed by now: without an object the promise fails.
    			promise.tryFail("Station id promise failed");
    		})
    		.onFailure(err -> {
    			log("Something went wrong " + err.getMessage());
    			// Fails the promise when the request itself fails.
    			promise.fail("Station id promise failed");
    		});
    		return promise;
    }
    
    public Promise<String> getStationByTrain(int trainId) {
    		Promise<String> promise = Promise.promise();
        JsonParser parser = JsonParser.newParser().objectValueMode();
		parser.handler(event -> {
			JsonObject object = event.objectValue();
						
            if  (object != null && !promise.future().isComplete()) {
	            	    // Completes with the codLocOrig field of the first object, or with null if
	            	    // that key is absent.
	            	    promise.complete(object.getString("codLocOrig"));
            } 
		});
		parser.exceptionHandler(err -> promise.tryFail(err));
		
		client
		.get(port, host, URI_SEARCH_STATION_ID + trainId)
		.as(BodyCodec.jsonStream(parser))
		.send()
    		.onSuccess(res -> {
    			log("Received response with status code: " + res.statusCode());
    			// The whole body has been parsed by now: without an object the promise fails.
    			promise.tryFail("Station id promise failed");
    		})
    		.onFailure(err -> {
    			log("Something went wrong " + err.getMessage());
    			promise.fail("Station id promise failed");
    		});
    		return promise;
    }
    
    
    /**
     * Arriving and departing lookups differ only in the path prefix handed to getTrains.
     */
    public Promise<List<JsonObject>> getArrivingTrains(String stationId) {
    		return getTrains(stationId, URI_ARRIVING);
    }
    
    public Promise<List<JsonObject>> getDepartingTrains(String stationId) {
    		return getTrains(stationId, URI_DEPARTING);
    }
    
    private Promise<List<JsonObject>> getTrains(String stationId, String stationUri) {
  		List<JsonObject> trainList = new ArrayList<>();
        Promise<List<JsonObject>> promise = Promise.promise();
        // Date.toString yields the pattern "EEE MMM dd HH:mm:ss zzz yyyy"; only the zone name CEST
        // is rewritten, other zone names pass through as they are.
        String date = Calendar.getInstance().getTime().toString();
        date = date.replace("CEST", "UTC");
        
        log("Getting real time station " + stationId + " info at " + date);
        
        // Escapes the spaces so the timestamp text can sit in the path as its last segment, after
        // the station id.
        date = date.replaceAll(" ", "%20");
        JsonParser parser = JsonParser.newParser().objectValueMode();
		parser.handler(event -> {
			JsonObject object = event.objectValue();
            if  (object != null) {
	            	   trainList.add(object);
            } 
		});
		// tryFail, since the success handler may already have completed the promise.
		parser.exceptionHandler(err -> promise.tryFail(err));
		
		client
		.get(port, host, stationUri + stationId + "/" + date)
		.as(BodyCodec.jsonStream(parser))
		.send()
    		.onSuccess(res -> {
    			log("Received response with status code: " + res.statusCode());
    			// Completes only after the whole body is parsed, with one list entry per object,
    			// unless the body wasn't JSON.
    			promise.tryComplete(trainList);
    		})
    		.onFailure(err -> {
    			log("Something went wrong " + err.getMessage());
    			// Fails the promise when the request itself fails.
    			promise.fail("Station info promise failed");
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
