/*
 * Writes a Throwable to an HTTP response as an Atom error document built by
 * ThrowableDocumentBuilder, choosing the status from the exception's markup.
 */
package uk.co.quaveno.elements.util;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.output.XMLOutputter;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.atom.AtomErrorMarkup;
import uk.co.quaveno.elements.atom.ThrowableDocumentBuilder;

public class HttpServletUtils {

  private static final Logger log = Logger.getLogger(HttpServletUtils.class);  

  /**
   * Serialize and write the given throwable as an Atom error, with the HTTP status of its
   * AtomErrorMarkup when it is an ElementsException that carries one, and 500 otherwise.
   * 
   * Does not itself close the response output stream.
   * 
   * @param throwable Throwable to write
   * @param response HttpServletResponse to write to
   */
  public static void writeAtomError(Throwable throwable, HttpServletResponse response) {
    try {
      AtomErrorMarkup markup = throwable instanceof ElementsException ? ((ElementsException) throwable).getError() : null;
      response.setStatus(markup != null ? markup.getStatus() : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      ThrowableDocumentBuilder builder = new ThrowableDocumentBuilder(throwable);
      XMLOutputter outputter = new XMLOutputter();
      outputter.output(builder.toDocument(), response.getOutputStream());
      // println ends the output with a line break after the serialised XML.
      response.getOutputStream().println();
      response.flushBuffer();
    } catch (Exception e) {
      // Write failures are logged and swallowed, so callers such as the servlet's catch blocks
      // still go on to rethrow the original throwable; Errors are rethrown.
      log.error("Unable to write Atom error", e);
    } catch (Error e) {
      log.fatal("Unable to write Atom error", e);
      throw e;
    }
  }

}
