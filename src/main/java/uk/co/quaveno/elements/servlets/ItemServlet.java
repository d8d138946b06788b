/*
 * Answers GET requests for repository items by looking up the full request URL and returning the
 * item as an Atom feed. The request's AuthDetails and a callback go to RepositorySessionTemplate.
 * The callback builds the feed inside the session and returns true to commit when an item exists,
 * or false to abort when the lookup gives null. After runAs returns, a null feed yields 404;
 * otherwise the feed is written as UTF-8 Atom XML, and failures are written as an Atom error and
 * rethrown.
 */
package uk.co.quaveno.elements.servlets;

import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.io.WireFeedOutput;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.atom.RepositoryItemFeedBuilder;
import uk.co.quaveno.elements.model.AuthDetails;
import uk.co.quaveno.elements.model.RepositoryAdapter;
import uk.co.quaveno.elements.model.RepositoryItem;
import uk.co.quaveno.elements.model.RepositorySession;
import uk.co.quaveno.elements.model.RepositorySessionCallback;
import uk.co.quaveno.elements.model.RepositorySessionTemplate;
import uk.co.quaveno.elements.util.HttpHeaders;
import uk.co.quaveno.elements.util.HttpServletUtils;

/**
 * HttpServlet that manages requests for
 * repository items (for retrieve only).
 * <p>
 * Classes should provide a concrete implementation by extending this class and implementing the required abstract
 * methods.
 */
public abstract class ItemServlet extends HttpServlet {

    private static final Logger log = Logger.getLogger(ItemServlet.class);

    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException, IOException {
        try {
            AuthDetails auth = new AuthDetails();
            auth.setIp(request.getRemoteAddr());
            auth.setOnBehalfOf(request.getHeader(HttpHeaders.ON_BEHALF_OF.getName()));
            // getRequestURL leaves out the query string, so two requests that differ only in their
            // parameters map to the same item.
            ItemRetrieveCallback itemRetrieveCallback = new ItemRetrieveCallback(request.getRequestURL().toString());
            RepositorySessionTemplate.using(getRepository())
                    .runAs(auth, itemRetrieveCallback);
            // The feed is null when no item was found and the session was aborted. For example, a
            // null result from retrieveItemByURL gives a 404 with an empty body.
            if (itemRetrieveCallback.itemFeed == null) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            } else {
                response.setContentType("application/atom+xml;type=feed");
                // This is set before getWriter is called, because the servlet API fixes the
                // writer's encoding at that point.
                response.setCharacterEncoding("UTF-8");
                WireFeedOutput out = new WireFeedOutput();
                out.output(itemRetrieveCallback.itemFeed, response.getWriter());
            }
            // This runs in both branches, so the status and any body are sent before the method
            // returns.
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

    protected abstract RepositoryAdapter getRepositoryAdapter();

    private static class ItemRetrieveCallback extends RepositorySessionCallback {
        /**
         * Stays null unless an item is found; doGet reads it after runAs to choose between 404 and
         * the feed.
         */
        private Feed itemFeed = null;
        private final String requestUrl;

        ItemRetrieveCallback(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        @Override
        public boolean runWithSession(RepositoryAdapter repository, RepositorySession session)
                throws ElementsException, IOException {
            RepositoryItem item = repository.getItemManager().retrieveItemByURL(session, requestUrl);
            if (item != null) {
                // The feed is built while the session is still open, before runAs completes it.
                RepositoryItemFeedBuilder builder = new RepositoryItemFeedBuilder(item);
                itemFeed = builder.toFeed();
                return true;
            }
            return false;
        }
    }

    /**
     * Get repository adapter, throwing an exception if null
     *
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
     * Logs the exception, then rethrows ServletException, IOException and RuntimeException as they
     * are and wraps any other checked exception in IllegalStateException.
     */
    private void logExceptionAndRethrow(Exception e) throws ServletException, IOException {
        log.error("Caught " + e.getClass().getSimpleName(), e);
        if (e instanceof ServletException) {
            throw (ServletException) e;
        } else if (e instanceof IOException) {
            throw (IOException) e;
        } else if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new IllegalStateException("Throwing unknown exception", e);
    }
}
