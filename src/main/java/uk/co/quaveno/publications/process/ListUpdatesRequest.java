package uk.co.quaveno.publications.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
import uk.co.quaveno.elements.atom.AtomErrorMarkup;
import uk.co.quaveno.elements.model.ListUpdatesResults;
import uk.co.quaveno.elements.model.RepositoryAdapter;
import uk.co.quaveno.publications.model.Publication;

/**
 * Base from Elements ListUpdates Request class<br/>
 */
public class ListUpdatesRequest {
	
	/** date format used for the time window. */
	protected static final String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
	protected Date since = null;
	protected Date until = null;
	/** service url, required.*/
	protected String url;
	private final RepositoryAdapter repository;

	private static final Logger log = Logger.getLogger(ListUpdatesRequest.class);

	/**
	 * The adapter is only consulted for whether connections should be forced closed.
	 */
	protected ListUpdatesRequest(RepositoryAdapter repo) {
		this.repository = repo;
	}
	
	/**
	 * @param args
	 * @throws ElementsException
	 */
	protected void cli(String[] args) throws ElementsException {
		try {
			// Create the command line options.
			Options options = new Options();
			options.addOption("d", "days", true, "maximum number of days to process");
			options.addOption("f", "from", true, "start date of time window, in format yyyy-MM-dd\'T\'HH:mm:ssZ");
			options.addOption("t", "to", true, "end date of time window, in format yyyy-MM-dd\'T\'HH:mm:ssZ");
			options.addOption("u", "url", true, "the url of the Quaveno Publications instance update web service");

			// create the command line parser
			CommandLineParser parser = new PosixParser();
			CommandLine line = parser.parse( options, args );
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			if (line.hasOption("f")) {
				since = sdf.parse(line.getOptionValue("f"));
			}

			if (line.hasOption("t")) {
				until = sdf.parse(line.getOptionValue("t"));
			}

			// Handled after -f and -t, so a positive day count replaces any -t value with since
			// plus that many days. Without -f it has no effect.
			if (line.hasOption("d")) {
				try {
					int days = Integer.parseInt(line.getOptionValue("d"), 10);
					if ((days > 0) && (since != null)) {
						Calendar c = Calendar.getInstance();
						c.setTime(since);
						c.add(Calendar.DATE, days);
						until = c.getTime();
					}
				} catch( NumberFormatException ex ) {
					// an invalid day count is ignored
				}
			}
			// An absent or empty -u keeps whatever url was set earlier. The check below fails only
			// if none was set.
			String url = line.getOptionValue("u");
			if (! StringUtils.isEmpty(url)) {
				this.url = url;
			}
			
			// Verify mandatory parameters
			if( this.url == null ) {
				throw new ElementsException("Insufficient parameters");
			}
		}
		catch( ParseException exp ) {
			throw new ElementsException(exp);
		} catch (java.text.ParseException e) {
			throw new ElementsException(e);
		}
	}
	
	/**
	 * Build a URI to call the web service, ending in /list-publications
	 * @return URI of publications web service relative to date range given on commandline
	 * @throws ElementsException could not generate URI
	 */
	protected String makeRequestUri(int perPage) throws ElementsException {

		String url = this.url;
		// Appends the endpoint only once, with exactly one slash. A base ending in '/' gets
		// "list-publications" and any other base gets "/list-publications".
		if( !url.endsWith("/list-publications") ) {
			if( url.endsWith("/") ) {
				url += "list-publications";
			} else {
				url += "/list-publications";
			}
		}

		String params = this.getRequestParameters(perPage);
		if (! StringUtils.isEmpty(params)) {
			return( url + "?" + params );
		} else {
			return url;
		}
	}
	
	/**
	 * Base service request parameters and string<br/>
	 * @return
	 * @throws ElementsException
	 */
	protected String getRequestParameters(int perPage) throws ElementsException {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			StringBuilder bld = new StringBuilder();
			if (since != null) {
				if (bld.length() > 0) bld.append("&");
				// Encoding is needed because the Z pattern emits a signed zone offset such as
				// +0100, and a raw '+' in a query string reads as a space.
				bld.append("from=").append(URLEncoder.encode(sdf.format(since), "UTF-8"));
			}
			if (until != null) {
				if (bld.length() > 0) bld.append("&");
				bld.append("until=").append(URLEncoder.encode(sdf.format(until), "UTF-8"));
			}
			// A page size of zero or less leaves out the page and per-page parameters. request()
			// always passes 0.
			if (perPage > 0) {
				if (bld.length() > 0) bld.append("&");
				bld.append("page=1").append("&per-page=").append(perPage);
			}
			return bld.toString();
		} catch (UnsupportedEncodingException uee) {
			throw new ElementsException("Could not generate URI for updates", uee);
		}
	}

	/**
	 * Request the publications for the configured time window<br/>
	 * Use make request uri.<br/>
	 * 
	 * @return initial makeRequestUri result
	 * @throws ElementsException request exceptions
	 * @see makeRequestUri
	 */
	protected List<Publication> request() throws ElementsException {
		String uri = this.makeRequestUri(0);
		ListUpdatesResults results = this.request(uri);
		return results.getPublications();
	}
	
	/**
	 * Request the given URI and parse the returned list of updates<br/>
	 * @param uri
	 * @return 
	 * @throws ElementsException
	 */
	protected ListUpdatesResults request(String uri) throws ElementsException {
		log.debug("Entering request method with base URL:" + url);
		try {
			HttpClient client = new HttpClient();
			// Passing true makes the manager close each connection after use instead of keeping it
			// alive.
			if (repository.forceClosedConnections()) {
				client.setHttpConnectionManager(new SimpleHttpConnectionManager(true));
			}

			HttpMethod method = new GetMethod(uri);
			ListUpdatesResults results;
			try {
				int status = client.executeMethod(method);
				if (status != HttpStatus.SC_OK) {
					throw new ElementsException("HTTP status " + status + " requesting notification list from URL: " + uri,
							AtomErrorMarkup.SERVICE_OPERATIONAL_ERROR);
				}
				InputStream stream = method.getResponseBodyAsStream();
				log.info("Successfully requested notification list from URL: " + uri);

				ListUpdatesHandler handler = new ListUpdatesHandler();
				results = handler.handle(stream);
				log.info("Retrieved " + results.getPublicationsCount() + " publication records from URL: " + uri);

				// The stream is closed before releaseConnection runs in the finally block. On a
				// failure the finally block still frees the connection.
				stream.close();
			} finally {
				// ensure we release the connection in all circumstances
				method.releaseConnection();
			}
			log.debug("Returning from request method");
			return results;
		}
		catch (IOException e) {
			log.error("caught exception; problem with input stream", e);
			// Any I/O failure, including a dropped response, surfaces as an operational error.
			throw new ElementsException(e, AtomErrorMarkup.SERVICE_OPERATIONAL_ERROR);
		}
	}

}
