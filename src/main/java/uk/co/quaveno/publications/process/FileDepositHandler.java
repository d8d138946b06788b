package uk.co.quaveno.publications.process;

import com.sun.syndication.feed.atom.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.atom.AtomErrorMarkup;
import uk.co.quaveno.elements.model.ArchiveRepresentation;
import uk.co.quaveno.elements.model.DepositProperties;
import uk.co.quaveno.elements.model.RepositoryAdapter;
import uk.co.quaveno.elements.model.RepositorySession;
import uk.co.quaveno.elements.validator.ValidationResults;
import uk.co.quaveno.elements.validator.Validator;
import uk.co.quaveno.publications.model.FileDepositResponse;
import uk.co.quaveno.publications.model.FileUploadInfo;
import uk.co.quaveno.publications.model.IncomingFile;
import uk.co.quaveno.publications.model.Publication;

/**
 * FileDepositHandler deposits files to the Institutional repository.
 * 
 */

public class FileDepositHandler extends ProcessHandler {

	/** Log4j logger */
	private static final Logger log = Logger.getLogger(FileDepositHandler.class);

	/** RepositoryAdapter for this handler to use */
	private final RepositoryAdapter repository;

	/**
	 * Constructor for the FileDepositHandler object
	 * 
	 * @param repository the repository adapter to use
	 */
	public FileDepositHandler(RepositoryAdapter repository) {
		this.repository = repository;
	}

	/**
	 * Stores a file on the repository for the publication with the given identifier
	 * 
	 * @param session Repository session details
	 * @param identifier the Publications guid for this publication
	 * @param files the uploaded items: the atom feed and the file to store on the repository
	 * @param props deposit properties for the file
	 * @return Details about the outcome of the file deposit request
	 * @throws ElementsException an error occurred during deposit
	 * @throws IOException an uploaded item could not be read
	 */
	public FileDepositResponse handle(RepositorySession session, String identifier, List<DiskFileItem> files,
			DepositProperties props) throws ElementsException, IOException {
		log.debug("Entering handle method");

		Publication publication = new Publication(identifier);
		PublicationHandler ph = new PublicationHandler();
	
		InputStream feedIs = null;
		InputStream fileIs = null;
		
		// The "atom" field is the feed and every other field is the file. If several file fields
		// are present, the last one supplies both the stream and the MIME type, and the earlier
		// streams are closed.
		for (DiskFileItem file : files) {
			log.info("File name: " + file.getName());
			log.info("Field name: " + file.getFieldName());
			if ("atom".equals(file.getFieldName())) {
				feedIs = file.getInputStream();
			} else {
				String ct = file.getContentType();
				String[] bits = ct.split(";");
				// Content-type parameters are dropped, e.g. "text/plain; charset=UTF-8" becomes
				// "text/plain".
				props.setMimeType(bits[0].trim());
				IOUtils.closeQuietly(fileIs);
				fileIs = file.getInputStream();
			}
		}
		
		// Both parts are required; a request missing either one is a SWORD bad request.
		if (feedIs == null) {
			IOUtils.closeQuietly(fileIs);
			throw new ElementsException("unable to parse atom feed out of http request",
					AtomErrorMarkup.SWORD_BAD_REQUEST);
		}
		if (fileIs == null) {
			throw new ElementsException("unable to parse file out of http request",
					AtomErrorMarkup.SWORD_BAD_REQUEST);
		}
		
		// Must run before validation, because the validator reads the original request text from
		// the publication.
		ph.storeOriginalFeed(publication, feedIs);

		// Now perform the actual validation
		if (session.validate()) {
			Validator validator = new Validator();
			ValidationResults vr = validator.validateDepositFeed(publication.getOriginalRequest(), identifier);
			if (!vr.validates()) {
				fileIs.close();
				FileDepositResponse fdr = new FileDepositResponse();
				fdr.setHttpResponse(HttpServletResponse.SC_BAD_REQUEST);
				fdr.setTreatment(vr.toString());
				return fdr;
			}
		}
		ph.populatePublication(publication, session.getAuthDetails());
		
		FileDepositResponse fdr = null;

        FileUploadInfo fileUploadInfo = new FileUploadInfo();
		
		// add extra metadata to the ArchiveFile, such as the publications version
        Feed atomFeed = publication.getAtom();
        @SuppressWarnings("unchecked")
		List<Element> pubsFeedXML = (List<Element>) atomFeed.getForeignMarkup();
        // Reads only file-version children of file-upload elements; the last one found wins, and
        // with none the version stays null.
        for (Element element : pubsFeedXML) {
        	if ("file-upload".equals(element.getName())) {
        		@SuppressWarnings("unchecked")
        		List<Element> children = element.getChildren();
        		if (children != null) {
        			for (Element child : children) {
	        			if ("file-version".equals(child.getName())) {
	        				fileUploadInfo.setVersion(child.getTextTrim());
	        			}
        			}
        		}
        	}
        }

		try {
			// Deposits for the same publication id are serialised. The finally block releases the
			// lock even when the deposit throws.
			SynchroniseLock.obtainLock(publication.getPid());
			// Populate existing ArchiveRepresentation for the publication
			ArchiveRepresentation rep = repository.getItemManager().getDepositRepresentation(session, publication);
			// The upload stream is read here, by the deposit, after validation and population.
			IncomingFile file = new IncomingFile(fileIs);
			file.setFilename(props.getFilename());
			file.setContentType(props.getDepositType());
			file.setMimeType(props.getMimeType());
			file.setUploadInfo(fileUploadInfo);

			// resume the deposit with the publication representation
			fdr = repository.getFileManager().deposit(session, publication, rep, file);
		} finally {
			SynchroniseLock.release(publication.getPid());
		}
		log.debug("Leaving handle method");
		return fdr;
	}
}
