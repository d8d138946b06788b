/*
 * Parses date-time strings by trying a fixed list of SimpleDateFormat patterns in order and
 * returning the first result that parses. The static block registers the patterns once per class
 * load and skips any the JVM rejects, so forms may hold fewer entries than are written out. parse
 * first rewrites a trailing xsd-style offset and then tries every form. If none of them parses, it
 * logs the value and throws ElementsException.
 */
package uk.co.quaveno.elements.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import uk.co.quaveno.elements.ElementsException;

public class DateParser {
    private static final Logger log = Logger.getLogger(DateParser.class);

    /**
     * Shared by all instances and filled only from the static initialiser; its order decides which
     * pattern wins when several could read a value.
     */
    private static final List<String> forms = new ArrayList<String>();
    
    // Only registers formats that the running JVM accepts.
    private static void addParserForm(String form) {
        try {
            // Constructing the format only checks that the pattern is valid; the object is
            // discarded, and parse builds a fresh one on each attempt.
            new SimpleDateFormat(form);
            forms.add(form);
        } catch (IllegalArgumentException iae) {
            // Thrown when the pattern uses a letter the running JVM does not support.
	    log.debug("Unable to use date format " + form + ". Likely pre Java 7.");
        } catch (Throwable t) {
            // Swallow any other error.
        }
    }

    static {
        // Order matters because SimpleDateFormat.parse(String) accepts a match that stops before
        // the end of the text, so a zone-less pattern tried earlier would read a zoned value in
        // the JVM's default time zone.
        addParserForm("yyyy-MM-dd'T'HH:mm:ssXX");
        log.debug("Adding date parser configuration: \"yyyy-MM-dd'T'HH:mm:ssXX\"");
        addParserForm("yyyy-MM-dd'T'HH:mm:ss.SSSXX");
        log.debug("Adding date parser configuration: \"yyyy-MM-dd'T'HH:mm:ss.SSSXX\"");
        addParserForm("yyyy-MM-dd'T'HH:mm:ss.SSS");
        log.debug("Adding date parser configuration: \"yyyy-MM-dd'T'HH:mm:ss.SSS\"");
        addParserForm("yyyy-MM-dd'T'HH:mm:ss'Z'");
        log.debug("Adding date parser configuration: \"yyyy-MM-dd'T'HH:mm:ss'Z'\"");
        addParserForm("yyyy-MM-dd'T'HH:mm:ssz");
        log.debug("Adding date parser configuration: \"yyyy-MM-dd'T'HH:mm:ssz\"");
        addParserForm("yyyy-MM-dd'T'HH:mm:ssZ");
        log.debug("Adding date parser configuration: \"yyyy-MM-dd'T'HH:mm:ssZ\"");
        addParserForm("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        log.debug("Adding date parser configuration: \"yyyy-MM-dd'T'HH:mm:ss.SSSZ\"");
        addParserForm("yyyy-MM-dd'T'HH:mm:ss.SSS");
        log.debug("Adding date parser configuration: \"yyyy-MM-dd'T'HH:mm:ss.SSS\"");
        addParserForm("yyyy-MM-dd'T'HH:mm:ss'Z'");
        log.debug("Adding date parser configuration: \"yyyy-MM-dd'T'HH:mm:ss'Z'\"");
        addParserForm("yyyy-MM-dd'T'HH:mm:ssz");
        log.debug("Adding date parser configuration: \"yyyy-MM-dd'T'HH:mm:ssz\"");
    }

    public Date parse(String date) throws ElementsException {
	// Rewrite an xsd datetime time zone (e.g. +03:00 or -03:30) into the +0300 form, which the XX
	// forms read with its minutes.
	String xsdTimeZone = ".*([+-][0-9][0-9]:[0-9][0-9])";
	Pattern pattern = Pattern.compile(xsdTimeZone);
	Matcher matcher = pattern.matcher(date);
	// A trailing "-03:30" is six characters long, so those last six are replaced by "-0330";
	// values ending in Z, or in an offset with no colon, are left unchanged.
	if (matcher.matches() && matcher.groupCount() == 1) {
	    String tz = matcher.group(1);
	    String newZone = tz.replace(":", "");
	    date = date.substring(0, date.length() - tz.length()) + newZone;
	}

	for (String form : forms) {
	    if (!StringUtils.isEmpty(form)) {
	        try {
		    log.debug("Attempting to parse date " + date + " using parser configuration: " + form);
		    // A new instance is made for each attempt, since SimpleDateFormat is not thread-safe
		    // and nothing here shares one.
		    SimpleDateFormat sdf = new SimpleDateFormat(form);
		    Date parsed = sdf.parse(date);
		    log.debug("Successfully parsed date: " + date + " with parser configuration: " + form);
		    log.debug("Returning from parse method");
		    return parsed;
	        } catch (ParseException e) {
		    log.debug("Unable to parse date: " + date + " with parser configuration: " + form + "; trying next configuration");
	        } catch (IllegalArgumentException iae) {
	        	// Thrown when the pattern uses a letter the running JVM does not support.
	        	log.debug("Unable to use date format " + form + " with parser configuration: " + form + "; trying next configuration");
	    	}
	    }
        }
	// Reached only when every registered form failed, which includes the case where no form could
	// be registered.
	String msg = "Unable to parse date: " + date;
	log.error(msg);
	throw new ElementsException(msg);
    }
}
