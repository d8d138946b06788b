package uk.co.quaveno.elements.util;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.output.XMLOutputter;

import uk.co.quaveno.elements.atom.ThrowableDocumentBuilder;

public class HttpServletUtils {

  private static final Logger log = Logger.getLogger(HttpServletUtils.class);  

  /**
   * Serialize and write the given throwable as an Atom error.
   * 
   * Does not itself close the response output stream.
   * 
   * @param throwable Throwable to write
   * @param response HttpServletResponse to write to
   */
  public static void writeAtomError(Throwable throwable, HttpServletResponse response) {
    try {
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      ThrowableDocumentBuilder builder = new ThrowableDocumentBuilder(throwable);
      XMLOutputter outputter = new XMLOutputter();
      outputter.output(builder.toDocument(), response.getOutputStream());
      response.getOutputStream().println();
      response.flushBuffer();
    } catch (Exception e) {
      log.error("Unable to write Atom error", e);
    } catch (Error e) {
      log.fatal("Unable to write Atom error", e);
      throw e;
    }
  }

}
