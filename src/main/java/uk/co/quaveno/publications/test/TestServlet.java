/*
 * Serves an HTTP GET test endpoint that runs one named repository operation against a publication
 * and writes the outcome as an XML document. doGet builds auth details from the caller's address
 * and opens a session through the subclass-supplied repository adapter. Inside the callback it
 * takes the publication id from the request and dispatches on the action parameter to the
 * adapter's test manager or to the lock helpers. serialise then turns the returned TestResponse
 * into a response root element. Any failure is written as an Atom error and then rethrown.
 */
package uk.co.quaveno.publications.test;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.atom.FeedBuilderUtils;
import uk.co.quaveno.elements.model.AuthDetails;
import uk.co.quaveno.elements.model.RepositoryAdapter;
import uk.co.quaveno.elements.model.RepositorySession;
import uk.co.quaveno.elements.model.RepositorySessionCallback;
import uk.co.quaveno.elements.model.RepositorySessionTemplate;
import uk.co.quaveno.elements.util.HttpServletUtils;
import uk.co.quaveno.publications.model.Publication;
import uk.co.quaveno.publications.process.SynchroniseLock;

/**
 * Subclasses only supply the repository adapter; the request handling and XML shape are fixed
 * here.
 */
public abstract class TestServlet extends HttpServlet
{
    private static final Logger log = Logger.getLogger(TestServlet.class);
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            // Only the remote IP is set, so the session runs with whatever rights an address-only
            // identity gets.
            AuthDetails auth = new AuthDetails();
            auth.setIp(request.getRemoteAddr());

            RepositorySessionTemplate.using(getRepository()).runAs(auth, new RepositorySessionCallback()
            {
                @Override
                public boolean runWithSession(RepositoryAdapter repository, RepositorySession session) throws ElementsException, IOException
                {
                    // The publication id is the last segment of the request path
                    String[] bits = request.getRequestURI().split("/");
                    // Trailing empty strings are dropped by split, so "/test/abc/" and "/test/abc"
                    // both give "abc"; the url parameter below replaces this value when present
                    // and non-empty.
                    String pid = bits[bits.length - 1];

                    Publication publication = new Publication();
                    publication.setPid(pid);

                    String action = request.getParameter("action");
                    String possibleUrl = request.getParameter("url");
                    if (possibleUrl != null && !"".equals(possibleUrl))
                    {
                        publication.setPid(possibleUrl);
                    }

                    // An unknown or missing action leaves this null, which ends in the
                    // IllegalStateException below and hence an error response rather than empty
                    // XML.
                    TestResponse tr = null;
                    if ("progress_workflow".equals(action))
                    {
                        tr = repository.getTestManager().progressWorkflow(session, publication);
                    }
                    else if ("archive".equals(action))
                    {
                        tr = repository.getTestManager().doArchive(session, publication);
                    }
                    else if ("empty_workspace".equals(action))
                    {
                        tr = repository.getTestManager().emptyWorkspace(session);
                    }
                    else if ("list_updates".equals(action))
                    {
                        tr = repository.getTestManager().listUpdates(session);
                    }
                    else if ("get_records".equals(action))
                    {
                        tr = repository.getTestManager().getRecords(session);
                    }
                    else if ("get_state".equals(action))
                    {
                        tr = repository.getTestManager().getState(session, publication);
                    }
                    else if ("lock".equals(action))
                    {
                        tr = TestServlet.this.lock(publication);
                    }
                    else if ("unlock".equals(action))
                    {
                        tr = TestServlet.this.unlock(publication);
                    }

                    if (tr != null)
                    {
                        response.setContentType("text/xml");
                        // A negative status such as -1 means no status was chosen, so the
                        // container default stays in effect; 404 would be sent as-is.
                        if (tr.getStatus() > -1)
                        {
                            response.setStatus(tr.getStatus());
                        }
                        XMLOutputter outputter = new XMLOutputter();
                        outputter.output(TestServlet.this.serialise(tr), response.getOutputStream());
                        // Flushing inside the session keeps the whole XML body written before the
                        // session callback returns.
                        response.flushBuffer();
                        return true;
                    }
                    else
                    {
                        throw new IllegalStateException("No test response");
                    }
                }
            });
        }
        catch(Exception e)
        {
            HttpServletUtils.writeAtomError(e, response);
            logExceptionAndRethrow(e);
        }
        catch(Error e)
        {
            HttpServletUtils.writeAtomError(e, response);
            log.fatal(e);
            throw e;
        }
    }
    
    /**
     * Only the pid is passed to the lock, so a later unlock must resolve to the same pid, from the
     * same last path segment or url parameter, to release it.
     */
    private TestResponse lock(Publication publication) throws ElementsException
    {
        SynchroniseLock.obtainLock(publication.getPid());
        return new TestResponse();
    }
    
    private TestResponse unlock(Publication publication)
    {
        SynchroniseLock.release(publication.getPid());
        return new TestResponse();
    }
    
    /**
     * The element order is fixed: repo-id first, then public-url, text, holding summary, metadata
     * and xml. Each optional part is omitted when its getter returns null.
     */
    private Document serialise(TestResponse tr)
    {
        Element root = new Element("response");
        
        // Unlike the other parts, repo-id is added without a null check, so every response has
        // this element.
        root.addContent(new Element("repo-id").setText(tr.getRepoId()));

        if (tr.getPublicUrl() != null)
        {
            root.addContent(new Element("public-url").setText(tr.getPublicUrl()));
        }

        if (tr.getText() != null)
        {
            root.addContent(new Element("text").setText(tr.getText()));
        }
        
        if (tr.getHolding() != null)
        {
            for (Element element : FeedBuilderUtils.getHoldingSummary(tr.getHolding()))
            {
                root.addContent(element);
            }
        }
        
        if (tr.getMetadata() != null)
        {
            // Each value gets its own element, so a key with values ["a","b"] yields two metadata
            // elements with the same field attribute.
            for (String key : tr.getMetadata().keySet())
            {
                for (String value : tr.getMetadata().get(key))
                {
                    Element md = new Element("metadata");
                    md.setAttribute("field", key);
                    md.addContent(value);
                    root.addContent(md);
                }
            }
        }
        
        if (tr.getXml() != null)
        {
            Element xml = new Element("xml");
            for (Element element : tr.getXml())
            {
                // Cloning is needed because a JDOM element can have only one parent, and the
                // response's elements may already belong to another document.
                xml.addContent((Element)element.clone());
            }
            root.addContent(xml);
        }
        
        return new Document(root);
    }

    protected abstract RepositoryAdapter getRepositoryAdapter();

    /**
     * Checking for null here turns a missing adapter into a ServletException before any session is
     * opened.
     */
    private RepositoryAdapter getRepository() throws ServletException
    {
        RepositoryAdapter repository = getRepositoryAdapter();
        if (repository == null)
        {
            throw new ServletException("Unable to obtain valid repository adapter");
        }
        return repository;
    }

    /**
     * The exception always propagates. ServletException, IOException and unchecked exceptions keep
     * their type. Any other checked exception, such as ElementsException, is wrapped in
     * IllegalStateException because doGet can declare only the first two.
     */
    private void logExceptionAndRethrow(Exception e) throws ServletException, IOException
    {
        log.error("Caught " + e.getClass().getSimpleName(), e);

        if (e instanceof ServletException)
        {
            throw(ServletException) e;
        }
        else if (e instanceof IOException)
        {
            throw(IOException) e;
        }
        else if  (e instanceof RuntimeException)
        {
            throw (RuntimeException)e;
        }
        else
        {
            throw new IllegalStateException("Throwing unknown exception", e);
        }
    }
}
