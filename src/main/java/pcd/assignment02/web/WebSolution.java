/*
 * Fetches travel solutions and the details of one solution over SSL through a Vert.x web client
 * session, handing each result back as a Promise. Each request streams its body through a JSON
 * parser in object-value mode, whose handler turns each object event into a domain object in a
 * list local to that call. The response success handler completes the promise with the filled
 * list, and a failed request, including a non-200 status, fails it.
 */
package pcd.assignment02.web;

import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.parsetools.JsonParser;
import io.vertx.ext.web.client.WebClient;
import io.vertx.ext.web.client.WebClientOptions;
import io.vertx.ext.web.client.WebClientSession;
import io.vertx.ext.web.client.predicate.ResponsePredicate;
import io.vertx.ext.web.codec.BodyCodec;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pcd.assignment02.solutions.Solution;
import pcd.assignment02.solutions.SolutionDetail;
import pcd.assignment02.solutions.SolutionDetailImpl;
import pcd.assignment02.solutions.SolutionImpl;

public class WebSolution {

	WebClient client;
	/**
	 * Both request methods send through this session rather than the bare client.
	 */
	WebClientSession session;
	/**
	 * Rebuilt at the start of each getSolution call and read only when that call forms its request
	 * URL.
	 */
	StringBuilder queryString;
	/**
	 * Base URL for both endpoints; the system property railways.solutions.url replaces the
	 * default.
	 */
	String solutionsUrl = System.getProperty("railways.solutions.url", "https://www.lefrecce.it/msite/api/solutions");

	public WebSolution(Vertx vertx) {
		client = WebClient.create(vertx, new WebClientOptions().setSsl(true));
		session = WebClientSession.create(client);
	}

	/**
	 * Returns at once with a pending promise. For example, an origin of "A B" is sent as
	 * origin=A+B, since URLEncoder turns spaces into plus signs.
	 */
	public Promise<List<Solution>> getSolution(String origin, String destination, String arflag, String adate, String atime) {
		Promise<List<Solution>> p = Promise.promise();
		// Each call fills a list of its own, and the promise completes with it.
		List<Solution> s = new ArrayList<>();
		// Events that carry no object, such as array start or end, give null and are skipped.
		JsonParser parser = JsonParser.newParser().objectValueMode();
		parser.handler(event -> {
			JsonObject jsonObj = event.objectValue();
			if (jsonObj != null) {
				s.add(new SolutionImpl(jsonObj));
			}
		});

		// Only the five arguments vary; passenger counts, direction and filters are fixed values.
		queryString = new StringBuilder();
		queryString.append("origin=").append(URLEncoder.encode(origin, StandardCharsets.UTF_8))
				.append("&destination=").append(URLEncoder.encode(destination, StandardCharsets.UTF_8))
				.append("&arflag=").append(URLEncoder.encode(arflag, StandardCharsets.UTF_8))
				.append("&adate=").append(URLEncoder.encode(adate, StandardCharsets.UTF_8))
				.append("&atime=").append(URLEncoder.encode(atime, StandardCharsets.UTF_8))
				.append("&adultno=").append("1")
				.append("&childno=").append("0")
				.append("&direction=").append("A")
				.append("&frecce=").append("false")
				.append("&onlyregional=").append("false");

		// The five values are URL-encoded above. The SC_OK expectation routes any non-200 status
		// to onFailure.
		session.getAbs(solutionsUrl + "?" + queryString)
			   .as(BodyCodec.jsonStream(parser))
			   .expect(ResponsePredicate.SC_OK)
			   .send()
			   .onSuccess(res -> {
					log("Received response with status code" + res.statusCode());
					p.complete(s);
			   })
			   .onFailure(err -> {
			       log("Something went wrong " + err.getMessage());
			       p.fail(err);
			   });
		return p;
	}

	/**
	 * Completes with one SolutionDetailImpl per object in the body, in body order.
	 */
	public Promise<List<SolutionDetail>> getSolutionDetails(String id) {
  		Promise<List<SolutionDetail>> p = Promise.promise();
  		List<SolutionDetail> sd = new ArrayList<>();

  		JsonParser detailParser = JsonParser.newParser().objectValueMode();
  		detailParser.handler(event -> {
		    JsonObject jsonObj = event.objectValue();
		    if (jsonObj != null) {
			   sd.add(new SolutionDetailImpl(jsonObj));
		    }
  		});

		// The id goes into the path as given, without encoding; an id of 42 requests solutionsUrl
		// + "/42/details".
		session.getAbs(solutionsUrl + "/" + id + "/details")
			   .as(BodyCodec.jsonStream(detailParser))
			   .expect(ResponsePredicate.SC_OK)
			   .send()
				.onSuccess(res -> {
					log("Received response with status code" + res.statusCode());
					p.complete(sd);
				})
				.onFailure(err -> {
		    			log("Something went wrong " + err.getMessage());
		    			p.fail(err);
  				});
		return p;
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
