package uk.co.quaveno.publications.process;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.model.RepositoryAdapter;
import uk.co.quaveno.elements.model.RepositorySession;
import uk.co.quaveno.publications.model.Publication;

/**
 * GetRecordRequest gets the details of a particular record on the repository
 * by retrieving it from its URL.
 *
 */
public class GetRecordRequest {

	private static final Logger log = Logger.getLogger(GetRecordRequest.class);

	/** Number of URLs to try before giving up */
	private int max;

	/** A full URL for a publications record. */
	private String url;

	private final RepositoryAdapter repository;

	/**
	 * Constructor for GetRecordRequest
	 */
	protected GetRecordRequest(RepositoryAdapter repository) {
		// Stays 0 unless -n is given with a valid integer.
		this.max = 0;
		this.repository = repository;
	}

	/**
	 * Constructs the getrecord request from CLI options.
	 *
	 * @param args
	 *            Arguments intended to describe a getrecord request
	 */
	protected void cli(String[] args) throws ParseException {
		Options options = new Options();
		options.addOption("n", "num", true, "number of records to fetch");
		options.addOption("u", "url", true, "the url of the publication to fetch");
		CommandLineParser parser = new PosixParser();

		CommandLine line = parser.parse(options, args);
		if (line.hasOption("u")) {
			this.url = line.getOptionValue("u");
			// An -u option with an empty value is rejected. Omitting -u leaves url null, so
			// hasUrl() returns false.
			if (StringUtils.isEmpty(this.url)) {
				throw new IllegalStateException("Insufficient parameters");
			}
		}
		if (line.hasOption("n")) {
			try {
				// Parsed as base 10. A non-numeric value leaves the previous value, 0 by default,
				// and negative numbers are accepted.
				this.max = Integer.parseInt(line.getOptionValue("n"), 10);
			} catch (NumberFormatException e) {
				// incorrectly formatted values are ignored
			}
		}
	}

	/**
	 * Generates the Publication object from the URL specified in the getrecord
	 * request
	 * 
	 * @param session Repository session details
	 * @return Generated Publication from the request
	 * @throws ElementsException an error occurred processing the publication
	 *             data
	 */
	protected Publication request(RepositorySession session) throws ElementsException {
		return request(session, this.url);
	}

	protected int maxUrlsToTry() {
		return this.max;
	}

	/**
	 * Generates the Publication object from the provided URL.
	 * 
	 * @param session Repository session details
	 * @param url URL of publication to retrieve
	 * @return the Publication retrieved from the url
	 * @throws ElementsException an error occurred generating the request
	 */
	protected Publication request(RepositorySession session, String url) throws ElementsException {
		// Publications fetched this way are always processed.
		return request(session, url, true);
	}

	/**
	 * Generates the Publication object from the provided URL.
	 * 
	 * @param session Repository session details
	 * @param url URL of publication to retrieve
	 * @param process flag determining whether or not to process the publication
	 * @return the Publication retrieved from the url
	 * @throws ElementsException an error occurred generating the request
	 */
	public Publication request(RepositorySession session, String url, boolean process) throws ElementsException {
		log.debug("Entering request method");

		log.info("Requesting publication from URL: " + url);
		try {
			Publication publication = null;
			HttpClient client = new HttpClient();

			// With true, the connection manager closes the connection when it is released, instead
			// of keeping it for reuse.
			if (repository.forceClosedConnections()) {
				// force the request to close the connection after completion
				client.setHttpConnectionManager(new SimpleHttpConnectionManager(true));
			}

			HttpMethod method = new GetMethod(url);

			// The nested finally blocks close the body stream first and then release the
			// connection, even when handling throws.
			try {
				// Execute the method; an error status has no record to read.
				int status = client.executeMethod(method);
				if (status != HttpStatus.SC_OK) {
					throw new ElementsException("HTTP status " + status + " retrieving publication from URL: " + url);
				}

				// Read the response body.
				InputStream stream = method.getResponseBodyAsStream();

				try {
					log.info("Successfully retrieved data from URL: " + url);
					GetRecordHandler handler = new GetRecordHandler(repository);
					publication = handler.handle(session, stream, process);
				} finally {
					stream.close();
				}
			} finally {
				// Release the connection.
				method.releaseConnection();
			}
			log.info("Successfully process publication with pid: " + publication.getPid());
			log.debug("Returning from request method");
			return publication;
		} catch (RuntimeException e) {
			log.error("Exception " + e.getClass().getCanonicalName() + " caught processing url: " + url);
			throw e;
		} catch (IOException e) {
			log.error("Exception " + e.getClass().getCanonicalName() + " caught processing url: " + url);
			log.error("caught exception; there was a problem handling the publication data");
			throw new ElementsException(e);
		}
	}

	/**
	 * Does this getrecord request contain a url?
	 * 
	 * @return Does this request contain a URL?
	 */
	public boolean hasUrl() {
		return !StringUtils.isEmpty(this.url);
	}

}
