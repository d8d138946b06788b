/*
 * Builds the Atom feed returned for a list-holdings request from a HoldingsList. toFeed sets the
 * feed id, title, category and self or paging links, then makes one entry per holding through
 * makeHoldingEntry. That method embeds the pubs summary from FeedBuilderUtils.getHoldingSummary as
 * foreign markup. The HoldingsList is fixed at construction, so each toFeed call reads the same
 * data.
 */
package uk.co.quaveno.elements.atom;

import com.sun.syndication.feed.atom.Category;
import com.sun.syndication.feed.atom.Content;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.feed.atom.Link;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.model.APIConstant;
import uk.co.quaveno.publications.model.Holding;
import uk.co.quaveno.publications.model.HoldingsList;

public class RepositoryHoldingsFeedBuilder {

    private final HoldingsList holdings;

    public RepositoryHoldingsFeedBuilder(HoldingsList holdings) {
        this.holdings = holdings;
    }

    /**
     * Without a page number the feed gets only a self link to the repository URL.
     */
    public Feed toFeed() throws ElementsException {
        return toFeed(null);
    }

    /**
     * nextPage is the number of the following page, and the current page is taken as one less.
     * With repository URL u and nextPage 3, self is u?page=2 and next is u?page=3.
     */
    public Feed toFeed(Integer nextPage) throws ElementsException {

        // The exception carries no AtomErrorMarkup.
        if (holdings == null) {
            throw new ElementsException("Holdings not specified in FeedBuilder");
        }
        // Create feed
        Feed atom = new Feed("atom_1.0");

        atom.setId(holdings.getRepositoryUrl());
        atom.setTitle("List Holdings");
        // The feed's updated time is the moment it is built, not any holding's modification time.
        atom.setUpdated(new Date());

        // Set feed category to list repository holdings
        Category cat = new Category();
        cat.setScheme(APIConstant.LIST_HOLDINGS_RESPONSE.getScheme());
        cat.setLabel(APIConstant.LIST_HOLDINGS_RESPONSE.getLabel());
        cat.setTerm(APIConstant.LIST_HOLDINGS_RESPONSE.getTerm());
        List<Category> cats = new ArrayList<Category>();
        cats.add(cat);
        atom.setCategories(cats);

        List<Link> otherLinks = new ArrayList<Link>();
        if (nextPage != null) {
            Link self = new Link();
            self.setRel("self");
            self.setHref(holdings.getRepositoryUrl() + "?page=" + (nextPage - 1));
            otherLinks.add(self);
            Link next = new Link();
            next.setRel("next");
            next.setHref(holdings.getRepositoryUrl() + "?page=" + nextPage);
            otherLinks.add(next);
        } else {
            Link self = new Link();
            self.setRel("self");
            self.setHref(holdings.getRepositoryUrl());
            otherLinks.add(self);
        }
        atom.setOtherLinks(otherLinks);

        List<Entry> entries = new ArrayList<Entry>();
        for (Holding holding:holdings.getHoldings()) {
            // Every entry shares the list's organisation id.
            entries.add(makeHoldingEntry(holding, holdings.getOrgId()));
        }
        atom.setEntries(entries);
        return atom;
    }

    private Entry makeHoldingEntry(Holding holding, String orgId) {
        Entry entry = new Entry();
        // With organisation id org1 and pid p7, the id is
        // tag:repository-tools@org1/publication/p7.
        entry.setId("tag:repository-tools@" + orgId + "/publication/" + holding.getPid());
        Content content = new Content();
        // The content points at the publication URL and is typed as Atom XML.
        content.setSrc(holding.getPublicationUrl());
        content.setType("application/atom+xml");
        List<Content> cons = new ArrayList<Content>();
        cons.add(content);
        entry.setContents(cons);
        Content summary = new Content();
        summary.setValue("An entry in the repository");
        entry.setSummary(summary);
        entry.setTitle("Repository Item");
        entry.setUpdated(holding.getLastModified());
        // Set holding category
        Category category = new Category();
        category.setScheme(APIConstant.REPOSITORY_ITEM.getScheme());
        category.setLabel(APIConstant.REPOSITORY_ITEM.getLabel());
        category.setTerm(APIConstant.REPOSITORY_ITEM.getTerm());
        List<Category> categories = new ArrayList<Category>();
        categories.add(category);
        entry.setCategories(categories);

        // The published date is set from the holding and may be null.
        entry.setPublished(holding.getPublished());

        // An alternate link is set only when a public URL exists; otherwise the entry's alternate
        // links are left untouched.
        if (holding.getPublicUrl() != null) {
            Link alt = new Link();
            alt.setRel("alternate");
            alt.setHref(holding.getPublicUrl());
            List<Link> alts = new ArrayList<Link>();
            alts.add(alt);
            entry.setAlternateLinks(alts);
        }

        List<Element> foreign = FeedBuilderUtils.getHoldingSummary(holding);
        entry.setForeignMarkup(foreign);

        return entry;
    }
}
