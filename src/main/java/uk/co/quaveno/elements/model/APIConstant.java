/*
 * Defines six named categories used in the API's Atom documents. Each carries a scheme, a term and
 * a readable label, which callers read through the three getters. All six share one scheme URI,
 * and every term is that scheme followed by a path segment naming the category, so a term alone
 * identifies it.
 */
package uk.co.quaveno.elements.model;

/**
 * Enumeration of constants used in the API specification
 */
public enum APIConstant {

   /**
    * Arguments run in the constructor's order of scheme, term, label; swapping the first two would
    * make getScheme return the full term.
    */
   FILE_DEPOSIT_RESPONSE(
           "http://www.quaveno.co.uk/publications/atom-terms/1.0",
           "http://www.quaveno.co.uk/publications/atom-terms/1.0/file-deposit-response",
           "File Deposit Response"),     
   LIST_HOLDINGS_RESPONSE(
           "http://www.quaveno.co.uk/publications/atom-terms/1.0",
           "http://www.quaveno.co.uk/publications/atom-terms/1.0/list-holdings-response",
           "List Holdings Response"),
   REPOSITORY_ITEM(
           "http://www.quaveno.co.uk/publications/atom-terms/1.0",
           "http://www.quaveno.co.uk/publications/atom-terms/1.0/repository-item",
           "Repository Item"),
   CONTENT_FILE(
           "http://www.quaveno.co.uk/publications/atom-terms/1.0",
           "http://www.quaveno.co.uk/publications/atom-terms/1.0/content-file",
           "Content File"),
   LICENCE_FILE(
           "http://www.quaveno.co.uk/publications/atom-terms/1.0",
           "http://www.quaveno.co.uk/publications/atom-terms/1.0/licence-file",
           "Licence File"),
   DELETED_FILE(
           "http://www.quaveno.co.uk/publications/atom-terms/1.0",
           "http://www.quaveno.co.uk/publications/atom-terms/1.0/deleted-file",
           "Deleted File");
   
   private APIConstant(String scheme, String term, String label) {
	   
	   this.scheme = scheme;
	   this.term = term;
	   this.label = label;
	   
   }
   
   /**
    * The constructor sets these once for each constant, and because they are final they never
    * change at run time.
    */
   private final String scheme;
   private final String term;
   private final String label;
   
   public String getScheme() {
	   return scheme;
   }
   public String getTerm() {
	   return term;
   }
   public String getLabel() {
	   return label;
   }
}
