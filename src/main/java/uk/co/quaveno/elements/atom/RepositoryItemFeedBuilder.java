package uk.co.quaveno.elements.atom;

import com.sun.syndication.feed.atom.Category;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.feed.atom.Link;
import com.sun.syndication.feed.atom.Person;

import java.util.ArrayList;
import java.util.List;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.model.APIConstant;
import uk.co.quaveno.elements.model.RepositoryItem;
import uk.co.quaveno.publications.model.FileDetails;

/**
 * This class along with FeedBuilderUtils handles the conversion of the RepositoryItem
 * Java object to a Feed object to be used for serialisation to the API XML format
 *
 */
public class RepositoryItemFeedBuilder {

    /**
     * Converts one repository item into a feed: item-level fields, the holding summary as foreign
     * markup, and one entry per file.
     */
    private final RepositoryItem item;

    public RepositoryItemFeedBuilder(RepositoryItem item) {
        this.item = item;
    }

    /**
     * Beyond the null check here, the holding data and the file details list must also be
     * non-null.
     */
    public Feed toFeed() throws ElementsException {

        if (item == null) {
            throw new ElementsException("Item not specified in FeedBuilder");
        }
        // The relevant details from the RepositoryItem is taken to a Feed object
        Feed atom = new Feed("atom_1.0");
        // A null author list yields an empty author list.
        atom.setAuthors(convertNamesToPerson(item.getAuthors()));
        atom.setId(item.getPid());
        atom.setUpdated(item.getLastModified());
        atom.setTitle(item.getTitle());
        // A null URL sets these link lists to null rather than to an empty list.
        atom.setAlternateLinks(convertUrlToLinks(item.getViewUrl(), "alternate"));
        atom.setOtherLinks(convertUrlToLinks(item.getResourceUrl(), "media-edit"));
        atom.setCategories(getRepositoryItemCategories());

        // The holding summary information is foreign markup
        atom.setForeignMarkup(FeedBuilderUtils.getHoldingSummary(item.getHoldingData()));

        // Take the FileDetails information and add entries appropriately
        atom.setEntries(convertFilesToEntries(item.getFileDetails()));
        return atom;
    }

    /**
     * This method creates a list of entries containing file details given a list of
     * FileDetails java objects
     *
     */
    private List<Entry> convertFilesToEntries(List<FileDetails> files) {
        List<Entry> entries = new ArrayList<Entry>();
        // If no file details then returns empty
        for (FileDetails file:files) {
            Entry entry = new Entry();
            // An unknown file type throws IllegalStateException. It leaves toFeed unchecked, not
            // as an ElementsException.
            FeedBuilderUtils.addFileDetailsToEntry(entry, file);
            entries.add(entry);
        }
        return entries;
    }


    /**
     * This method converts a list of a Strings into a list of Persons
     *
     */
    private List<Person> convertNamesToPerson(List<String> names) {
        List<Person> persons = new ArrayList<Person>();
        if (names != null) {
            for (String name:names) {
                Person person = new Person();
                person.setName(name);
                persons.add(person);
            }
        }
        return persons;
    }

    /**
     * This method converts a string URL to a list of Links
     *
     */
    private List<Link> convertUrlToLinks(String url, String rel) {
        if (url != null) {
            Link link = new Link();
            link.setHref(url);
            // A null rel leaves the link's rel unset.
            if (rel != null) {
                link.setRel(rel);
            }
            List<Link> links = new ArrayList<Link>();
            links.add(link);
            return links;
        } else {
            return null;
        }
    }

    /**
     * This method gets the repository item categories as a List
     *
     */
    private List<Category> getRepositoryItemCategories() {
        List<Category> cats = new ArrayList<Category>();
        Category cat = new Category();
        cat.setScheme(APIConstant.REPOSITORY_ITEM.getScheme());
        cat.setTerm(APIConstant.REPOSITORY_ITEM.getTerm());
        cat.setLabel(APIConstant.REPOSITORY_ITEM.getLabel());
        cats.add(cat);
        return cats;
    }
}
