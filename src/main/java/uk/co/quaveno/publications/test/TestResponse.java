/*
 * Gathers what one test action found so that TestServlet can write it out: an optional status, the
 * item's id, public URL and holding, a text report, metadata values and extra XML. Every field
 * except status starts null, and status starts at -1 so that a response with no status set can be
 * told apart from any real HTTP code. The collections are stored and returned as given, so later
 * changes to a passed map or list show in the response.
 */
package uk.co.quaveno.publications.test;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

import uk.co.quaveno.publications.model.Holding;

/**
 * The outcome of a test action, serialised by TestServlet as an XML response.
 */
public class TestResponse
{
    /** The HTTP status to answer with; -1 leaves the servlet's status as it is */
    private int status = -1;

    /** The repository's id of the item acted on */
    private String repoId;

    private String publicUrl;

    /** A free text report of what was done */
    private String text;

    /** The holding of the item acted on */
    private Holding holding;

    /** Metadata fields, each with its values */
    private Map<String, List<String>> metadata;

    /** Extra XML to include in the response */
    private List<Element> xml;

    public int getStatus()
    {
        return status;
    }

    /**
     * Any int is stored, and only -1 has the special meaning.
     */
    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getRepoId()
    {
        return repoId;
    }

    public void setRepoId(String repoId)
    {
        this.repoId = repoId;
    }

    public String getPublicUrl()
    {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl)
    {
        this.publicUrl = publicUrl;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Holding getHolding()
    {
        return holding;
    }

    public void setHolding(Holding holding)
    {
        this.holding = holding;
    }

    public Map<String, List<String>> getMetadata()
    {
        return metadata;
    }

    public void setMetadata(Map<String, List<String>> metadata)
    {
        this.metadata = metadata;
    }

    public List<Element> getXml()
    {
        return xml;
    }

    public void setXml(List<Element> xml)
    {
        this.xml = xml;
    }
}
