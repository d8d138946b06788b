/*
 * Serves GET and DELETE requests for stored files by turning the full request URL into a
 * repository lookup. Each request builds AuthDetails from the client address and the On-Behalf-Of
 * header and hands a callback to RepositorySessionTemplate. It then reads the fields the callback
 * filled in once runAs returns. The session is committed when the callback returns true and
 * aborted otherwise, so a delete that finds nothing or is refused changes nothing.
 */
package uk.co.quaveno.elements.servlets;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.model.AuthDetails;
import uk.co.quaveno.elements.model.RepositoryAdapter;
import uk.co.quaveno.elements.model.RepositoryFile;
import uk.co.quaveno.elements.model.RepositorySession;
import uk.co.quaveno.elements.model.RepositorySessionCallback;
import uk.co.quaveno.elements.model.RepositorySessionTemplate;
import uk.co.quaveno.elements.util.HttpHeaders;
import uk.co.quaveno.elements.util.HttpServletUtils;
import uk.co.quaveno.elements.util.StreamUtils;

/**
 * HttpServlet that manages requests for File resources.
 * <p>Classes should provide a concrete implementation by extending this class and implementing the required abstract
 * methods.
 */
public abstract class FileServlet extends HttpServlet {
	
	private static final Logger log = Logger.getLogger(FileServlet.class);

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			AuthDetails auth = new AuthDetails();
			auth.setIp(request.getRemoteAddr());
			auth.setOnBehalfOf(request.getHeader(HttpHeaders.ON_BEHALF_OF.getName()));
			// getRequestURL leaves out the query string, so the file is looked up by scheme, host,
			// port and path only.
			FileRetrieveCallback fileCallback = new FileRetrieveCallback(request.getRequestURL().toString());
			try {
				RepositorySessionTemplate.using(getRepository())
					.runAs(auth, fileCallback);
				// These fields are read after runAs has already completed the session, so the
				// stream is copied after the commit.
				response.setContentType(fileCallback.contentType);
				response.setHeader("Content-Length", Long.toString(fileCallback.contentLength));
				StreamUtils.bufferedCopy(fileCallback.fileStream, response.getOutputStream());
			} finally {
				// The stream is still null when runAs threw before the callback reached
				// getContent, so there is nothing to close. Otherwise the stream is closed even
				// when the copy fails.
				if (fileCallback.fileStream != null) {
					fileCallback.fileStream.close();
				}
			}
		} catch (Exception e) {
            // An Exception is first written to the response as an Atom error and then rethrown to
            // the container. An Error takes the same path but is logged as fatal and rethrown
            // unchanged.
            HttpServletUtils.writeAtomError(e, response);
			logExceptionAndRethrow(e);
		} catch (Error e) {
            HttpServletUtils.writeAtomError(e, response);
            log.fatal(e);
            throw e;
		}
	}
	
	protected void doDelete(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			AuthDetails auth = new AuthDetails();
			auth.setIp(request.getRemoteAddr());
			auth.setOnBehalfOf(request.getHeader(HttpHeaders.ON_BEHALF_OF.getName()));
			FileDeleteCallback fileDeleteCallback = new FileDeleteCallback(request.getRequestURL().toString());
			RepositorySessionTemplate.using(getRepository())
				.runAs(auth, fileDeleteCallback);
			// The status comes from the callback; for example, NOT_FOUND gives 404 after the
			// session was aborted.
			response.setStatus(fileDeleteCallback.status);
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
	 * This is called on every request through getRepository, and a null result turns the request
	 * into a ServletException.
	 */
	protected abstract RepositoryAdapter getRepositoryAdapter();
	
	private static class FileRetrieveCallback extends RepositorySessionCallback {
		private InputStream fileStream = null;
		private String contentType;
		private long contentLength;
		private final String requestUrl;
		
		FileRetrieveCallback(String requestUrl) {
			this.requestUrl = requestUrl;			
		}
		
        @Override
        public boolean runWithSession(RepositoryAdapter repository, RepositorySession session)
				throws ElementsException, IOException {
            RepositoryFile file = repository.getFileManager()
					.retrieveByURL(session, requestUrl);
        	// If retrieveByURL returns null, this line throws NullPointerException, so runAs
        	// aborts the session and the request fails.
        	this.contentType = file.getMimeType();
        	this.contentLength = file.getContentLength();
        	this.fileStream = file.getContent();
            return true;	
		}
	}

	private static class FileDeleteCallback extends RepositorySessionCallback {
		private int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		private final String requestUrl;

		FileDeleteCallback(String requestUrl) {
			this.requestUrl = requestUrl;
		}

        @Override
        public boolean runWithSession(RepositoryAdapter repository, RepositorySession session)
				throws ElementsException, IOException {
            // Only DELETED returns true and so commits; the default arm covers BAD_REQUEST. For
            // example, NOT_FOUND sets 404 and returns false, so runAs aborts.
            switch (repository.getFileManager().deleteByURL(session, requestUrl)) {
                case DELETED:
                    this.status = HttpServletResponse.SC_OK;
                    return true;
                case NOT_FOUND:
                    this.status = HttpServletResponse.SC_NOT_FOUND;
                    return false;
                default:
                    this.status = HttpServletResponse.SC_BAD_REQUEST;
                    return false;
            }
		}
	}

	/**
	 * Get repository adapter, throwing an exception if null
	 * @return the repository adapter
	 * @throws ServletException if no repository adapter is available
	 */
	private RepositoryAdapter getRepository() throws ServletException {
		RepositoryAdapter repository = getRepositoryAdapter();
		if (repository == null) {
			throw new ServletException("Unable to obtain valid repository adapter");
		}
		return repository;
	}

	/**
	 * ServletException, IOException and RuntimeException are rethrown unchanged, and any other
	 * checked exception is wrapped in IllegalStateException.
	 */
	private void logExceptionAndRethrow(Exception e) throws ServletException, IOException {
		log.error("Caught " + e.getClass().getSimpleName(), e);
		if (e instanceof ServletException) {
			throw (ServletException)e;
		} else if (e instanceof IOException) {
			throw (IOException)e;
		} else if (e instanceof RuntimeException) {
			throw (RuntimeException)e;
		}
		throw new IllegalStateException("Throwing unknown exception", e);
	}	
}
