package uk.co.quaveno.elements.atom;

import com.sun.syndication.feed.atom.Category;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Person;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.Namespace;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.model.APIConstant;
import uk.co.quaveno.publications.model.FileDepositResponse;
import uk.co.quaveno.publications.model.User;

/**
 * Builds the SWORD entry that answers a file deposit. The response's file details must be
 * non-null.
 */
public class FileDepositEntryBuilder {

    private final FileDepositResponse fdr;

    public FileDepositEntryBuilder(FileDepositResponse fdr) {
        this.fdr = fdr;
    }

    /**
     * This method converts a FileDepositResponse to an Element to be incorporated into
     * a SWORD formatted xml file
     *
     * @throws ElementsException if any problems are encountered
     */
    public Element toElement() throws ElementsException {
        // An entry is created and assigned a category
        Entry entry = new Entry();
        List<Category> categories = new ArrayList<Category>();
        Category category = new Category();
        category.setScheme(APIConstant.FILE_DEPOSIT_RESPONSE.getScheme());
        category.setLabel(APIConstant.FILE_DEPOSIT_RESPONSE.getLabel());
        category.setTerm(APIConstant.FILE_DEPOSIT_RESPONSE.getTerm());
        categories.add(category);
        entry.setCategories(categories);

        // Persons are added as authors if available
        if(fdr.getUsers() != null) {
            entry.setAuthors(convertUsersToPerson(fdr.getUsers()));
        }

        // The rest of the data is foreign markup
        Namespace sns = Namespace.getNamespace("sword", "http://purl.org/net/sword/");
        List<Element> fm = new ArrayList<Element>();
        fm.add(new Element("treatment", sns).addContent(fdr.getTreatment()));
        // noOp is always "false". formatNamespace carries the file's MIME type.
        fm.add(new Element("noOp", sns).addContent("false"));
        fm.add(new Element("formatNamespace", sns).addContent(fdr.getFileDetails().getMimeType()));
        entry.setForeignMarkup(fm);

        // File details are added as normally
        FeedBuilderUtils.addFileDetailsToEntry(entry, fdr.getFileDetails());

        // Keep the SWORD markup alongside the file information markup
        List<Element> fileMarkup = (List<Element>) entry.getForeignMarkup();
        // The list is merged back with the SWORD elements first, then the file-info element.
        fm.addAll(fileMarkup);
        entry.setForeignMarkup(fm);

        // Finally, convert to Element using the standard method in FeedBuilderUtils
        return FeedBuilderUtils.convertEntryToElement(entry);

    }

    /**
     * This method converts a list of a Users into a list of Persons
     *
     */

    private List<Person> convertUsersToPerson(List<User> users) {
        List<Person> persons = new ArrayList<Person>();
        if (users != null) {
            for (User user : users) {
                Person person = new Person();
                // Name is "title first last", leaving out a part that is not set.
                StringBuilder name = new StringBuilder();
                for (String part : new String[] {user.getTitle(), user.getFirstName(), user.getLastName()}) {
                    if (StringUtils.isNotEmpty(part)) {
                        name.append(name.length() > 0 ? " " : "").append(part);
                    }
                }
                person.setName(name.toString());
                persons.add(person);
            }
        }
        return persons;
    }
}
