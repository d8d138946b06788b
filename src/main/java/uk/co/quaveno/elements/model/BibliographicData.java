/*
 * Holds one bibliographic record as a mutable bean: the record element, plus the source name and
 * the two link values read alongside it. The setters store what they are given without checks, so
 * each field stays null until it is set.
 */
package uk.co.quaveno.elements.model;

import org.jdom.Element;

/**
 * One bibliographic record of a publication, taken from one entry of the record feed.
 */
public class BibliographicData {

    /** The entry's author-url link */
    private String authorUrl;

    /** The entry's publisher-url link */
    private String publisherUrl;

    /** The name of the data source the record came from */
    private String source;

    /** The record itself, detached from the feed's document */
    private Element record;

    public String getAuthorUrl() {
        return authorUrl;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public String getPublisherUrl() {
        return publisherUrl;
    }

    public void setPublisherUrl(String publisherUrl) {
        this.publisherUrl = publisherUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Element getRecord() {
        return record;
    }

    /**
     * The element is kept as given and the getter returns that same instance, so a change made to
     * it through one holder is seen by every other holder.
     */
    public void setRecord(Element record) {
        this.record = record;
    }
}
