/*
 * Serves a repository over HTTP: GET returns the holdings as an Atom feed, and POST deposits the
 * uploaded files and answers with an Atom entry. Both handlers build AuthDetails from the client
 * address and the on-behalf-of header. They then run a callback through RepositorySessionTemplate
 * against the adapter a subclass supplies. The callback stores its results in package-private
 * fields, which the handler reads once runAs returns. Any failure is written to the response as an
 * Atom error and then rethrown.
 */
package uk.co.quaveno.elements.servlets;

import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.io.WireFeedOutput;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.atom.AtomErrorMarkup;
import uk.co.quaveno.elements.atom.FileDepositEntryBuilder;
import uk.co.quaveno.elements.atom.RepositoryHoldingsFeedBuilder;
import uk.co.quaveno.elements.model.AuthDetails;
import uk.co.quaveno.elements.model.DepositProperties;
import uk.co.quaveno.elements.model.RepositoryAdapter;
import uk.co.quaveno.elements.model.RepositorySession;
import uk.co.quaveno.elements.model.RepositorySessionCallback;
import uk.co.quaveno.elements.model.RepositorySessionTemplate;
import uk.co.quaveno.elements.util.HttpHeaders;
import uk.co.quaveno.elements.util.HttpServletUtils;
import uk.co.quaveno.elements.util.ParseUtils;
import uk.co.quaveno.elements.util.StreamUtils;
import uk.co.quaveno.publications.model.FileDepositResponse;
import uk.co.quaveno.publications.model.HoldingsList;
import uk.co.quaveno.publications.process.FileDepositHandler;

/**
 * HttpServlet implementation supporting the HTTP request handling for the repository.
 * <p/>
 * Users of this class need to supply a RepositoryAdapter, this can be done as a class which extends
 * this class and implements the getRepositoryAdapter() method or as an internal class, e.g.:
 * <p/>
 * <pre>
 *   new RepositoryServlet() {
 *     protected RepositoryAdapter getRepositoryAdapter() {
 *       return new MyRepositoryAdapter();
 *     }
 *   };
 * </pre>
 *
 */
public abstract class RepositoryServlet extends HttpServlet {

	/**
	 * One logger for the servlet, also used by the static DepositCallback.
	 */
	private static final Logger log = Logger.getLogger(RepositoryServlet.class);

	/**
	 * HTTP GET method
	 */
	protected void doGet(HttpServletRequest request,
						 HttpServletResponse response) throws ServletException, IOException {

		try {
			AuthDetails auth = new AuthDetails();
			auth.setIp(request.getRemoteAddr());
			auth.setOnBehalfOf(request.getHeader(HttpHeaders.ON_BEHALF_OF.getName()));

			// A missing or non-numeric page parameter leaves the page null, and null is passed as
			// it is to listHoldings.
			HoldingsCallback holdingsCallback =  new HoldingsCallback(request.getParameter("page"));
			try {
				// runAs drives the callback; its result fields are read only after it returns.
				RepositorySessionTemplate.using(getRepository()).runAs(auth, holdingsCallback);

				// Did we get a binary holdings response
				if(holdingsCallback.holdingsStream != null) {
					// A stream body is copied byte for byte, so no character encoding is set here,
					// unlike the feed branch.
					response.setContentType("application/atom+xml;type=feed");
					StreamUtils.bufferedCopy(holdingsCallback.holdingsStream, response.getOutputStream());

				} else {
					// Neither a stream nor a feed means the callback produced nothing, and the
					// catch below reports that as an Atom error.
					if(holdingsCallback.holdingsFeed == null){
						throw new ElementsException("Unable to get the repository holdings");
					}

					response.setContentType("application/atom+xml;type=feed");
					response.setCharacterEncoding("UTF-8");

					WireFeedOutput out = new WireFeedOutput();
					out.output(holdingsCallback.holdingsFeed, response.getWriter());
				}

				response.flushBuffer();
			}finally {
				// Closing in finally releases the holdings stream even when copying to the client
				// fails.
				if (holdingsCallback.holdingsStream != null) {
					holdingsCallback.holdingsStream.close();
				}
			}

		} catch (Exception e) {
			// The error document is written before rethrowing, so the client gets Atom markup
			// while the container still receives the exception.
			HttpServletUtils.writeAtomError(e, response);
			logExceptionAndRethrow(e);
		} catch (Error e) {
			HttpServletUtils.writeAtomError(e, response);
			log.fatal(e);
			throw e;
		}
	}

	/**
	 * HTTP POST method
	 */
	protected void doPost(final HttpServletRequest request,
						  final HttpServletResponse response) throws ServletException, IOException {

		try {
			AuthDetails auth = new AuthDetails();
			auth.setIp(request.getRemoteAddr());
			auth.setOnBehalfOf(request.getHeader(HttpHeaders.ON_BEHALF_OF.getName()));

			// Arguments are evaluated left to right, so a bad Content-Disposition header fails
			// before the multipart body is parsed to disk.
			DepositCallback depositCallback = new DepositCallback(getSlug(request), getDepositProperties(request), getFilesFromRequest(request));
			RepositorySessionTemplate.using(getRepository()).runAs(auth, depositCallback);

			// The status is set even on failure; when no entry was built, the ElementsException
			// below leads writeAtomError to set the status again from its markup.
			response.setStatus(depositCallback.httpStatus);
			if (depositCallback.depositResponse == null)
				throw new ElementsException("there was an error ingesting the file", AtomErrorMarkup.SWORD_BAD_REQUEST);

			response.setContentType("application/atom+xml;type=entry");
			// Both headers carry the deposited file's location, which the callback sets only on
			// 201 Created.
			response.setHeader("Location", depositCallback.location);
			response.setHeader("Content-Location", depositCallback.location);

			XMLOutputter outputter = new XMLOutputter();
			outputter.output(depositCallback.depositResponse, response.getOutputStream());
			response.flushBuffer();

		} catch (Exception e) {
			HttpServletUtils.writeAtomError(e, response);
			logExceptionAndRethrow(e);
		} catch (Error e) {
			HttpServletUtils.writeAtomError(e, response);
			log.fatal(e);
			throw e;
		}
	}


	/**
	 * Should return the Repository Adapter instance, or null to signal a problem.
	 *
	 * @return a RepositoryAdapter
	 */
	protected abstract RepositoryAdapter getRepositoryAdapter();


	/**
	 * Collects one page of holdings as either a raw body stream or a built Feed; the feed is built
	 * only when the holdings have no body stream.
	 */
	private static class HoldingsCallback extends RepositorySessionCallback {

		Feed holdingsFeed = null;
		InputStream holdingsStream = null;
		Integer page = null;

		HoldingsCallback(){
		}

		HoldingsCallback(String page){
			if(page != null){
				try{
					this.page = Integer.parseInt(page, 10);
				}catch (NumberFormatException nfe){
					// Swallow exception
				}
			}
		}

		@Override
		public boolean runWithSession(RepositoryAdapter repository,
									  RepositorySession session) throws ElementsException, IOException {
			// page may be null when no valid page parameter was sent.
			HoldingsList holdings = repository.getItemManager().listHoldings(page);

			if(holdings != null){
				// If the holdings are backed by a binary file then pipe the output
				holdingsStream = holdings.getBody();
				if(holdingsStream == null){
					RepositoryHoldingsFeedBuilder builder = new RepositoryHoldingsFeedBuilder(holdings);
					holdingsFeed = builder.toFeed();
				}

			}else {
				// Null holdings is treated as an error rather than as an empty feed.
				throw new ElementsException("Unable to list holdings");
			}

			return false;
		}
	}

	/**
	 * Runs FileDepositHandler and keeps the HTTP status, location and Atom entry for doPost.
	 * httpStatus starts at 500, so a callback that never runs, or throws before the handler
	 * answers, leaves a server-error status.
	 */
	private static class DepositCallback extends RepositorySessionCallback {
		int httpStatus = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		Element depositResponse = null;
		String location; 

		private final String slug;
		private final DepositProperties depositProperties;
		private final List<DiskFileItem> fileItems;

		DepositCallback(String slug, DepositProperties depositProperties, List<DiskFileItem> fileItems) {
			this.slug = slug;
			this.depositProperties = depositProperties;
			this.fileItems = fileItems;
		}

		@Override
		public boolean runWithSession(RepositoryAdapter repository, RepositorySession session) throws ElementsException, IOException {
			FileDepositHandler handler = new FileDepositHandler(repository);
			FileDepositResponse fdr = handler.handle(session, slug, fileItems, depositProperties);

			log.info("Preparing to send file deposit response, http code: " + fdr.getHttpResponse());

			httpStatus = fdr.getHttpResponse();
			// Only 201 Created builds an entry and a location; any other status leaves
			// depositResponse null, which doPost turns into a bad-request error.
			if (fdr.getHttpResponse() == HttpServletResponse.SC_CREATED) {
				location = fdr.getFileDetails().getLocation();

				FileDepositEntryBuilder builder = new FileDepositEntryBuilder(fdr);
				depositResponse = builder.toElement();
				return true;
			}

			return false;
		}
	}


	/**
	 * A null adapter becomes a ServletException, so neither handler ever runs a session against
	 * null.
	 */
	private RepositoryAdapter getRepository() throws ServletException {
		RepositoryAdapter repository = getRepositoryAdapter();
		if (repository == null) {
			throw new ServletException("Unable to obtain valid repository adapter");
		}
		return repository;
	}

	/**
	 * Logs e and always throws. ServletException, IOException and RuntimeException are rethrown as
	 * they are, and anything else is wrapped in IllegalStateException, so the handlers' declared
	 * throws clauses hold.
	 */
	private void logExceptionAndRethrow(Exception e) throws ServletException, IOException {
		log.error("Caught " + e.getClass().getSimpleName(), e);

		if (e instanceof ServletException)
			throw (ServletException) e;

		if (e instanceof IOException)
			throw (IOException) e;

		if (e instanceof RuntimeException)
			throw (RuntimeException) e;

		throw new IllegalStateException("Throwing unknown exception", e);
	}

	private String getSlug(HttpServletRequest request) {
		String slug = request.getHeader(HttpHeaders.SLUG.getName());
		// A slug of "urn:uuid:1234" becomes "1234"; other slugs pass through unchanged, and a
		// missing header stays null.
		if (slug != null && slug.startsWith("urn:uuid:")) {
			slug = slug.substring("urn:uuid:".length());
		}
		return slug;
	}

	private DepositProperties getDepositProperties(HttpServletRequest request) throws ElementsException{
		// The type and filename are read at fixed offsets of "x-<type>; filename=<name>".
		String contentDisp = request.getHeader(HttpHeaders.CONTENT_DISPOSITION.getName());
		// The pattern guarantees a ';' followed by optional whitespace and then filename=, which
		// the substring offsets in getFileName and getDepositType rely on.
		if (contentDisp == null || !contentDisp.matches("..[^;]*;\\s*filename=.*"))
			throw new ElementsException("the Content-Disposition header does not give a deposit type and filename", AtomErrorMarkup.SWORD_BAD_REQUEST);
		DepositProperties props = new DepositProperties();
		props.setFilename(getFileName(request));
		props.setDepositType(getDepositType(request));
		return props;
	}

	private String getFileName(HttpServletRequest request) {
		String contentDisp = request.getHeader(HttpHeaders.CONTENT_DISPOSITION.getName());
		// For "x-article; filename=paper.pdf", the text after the first ';' trims to
		// "filename=paper.pdf", and dropping nine characters leaves "paper.pdf".
		String fileName =  contentDisp.substring(contentDisp.indexOf(';') + 1).trim().substring( "filename=".length());
		return ParseUtils.unwrapUnicodeHexChars(fileName);
	}

	private String getDepositType(HttpServletRequest request) {
		String contentDisp = request.getHeader(HttpHeaders.CONTENT_DISPOSITION.getName());
		// Skips the first two characters and stops at the first ';', so the same header gives
		// "article".
		return contentDisp.substring(2, contentDisp.indexOf(';'));
	}

	private List<DiskFileItem> getFilesFromRequest(HttpServletRequest request) throws ElementsException {
		// Each part of the multipart body becomes a disk-backed item with DiskFileItemFactory
		// defaults; a parse failure is rethrown as ElementsException.
		try {
			// Create a factory for disk-based file items
			FileItemFactory factory = new DiskFileItemFactory();

			// Create a new file upload handler
			ServletFileUpload upload = new ServletFileUpload(factory);

			// Parse the request
			return (List<DiskFileItem>)upload.parseRequest(request);
		} catch (FileUploadException e) {
			throw new ElementsException(e);
		}
	}
}
