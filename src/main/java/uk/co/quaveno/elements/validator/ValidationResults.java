package uk.co.quaveno.elements.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects warnings and errors in the order they are recorded. Any single error makes the whole
 * result fail; warnings never do.
 */
public class ValidationResults {
	
	/** warning identifier */
	private static final int WARN = 0;
	
	/** error identifier */
	private static final int ERROR = 1;
	
	/** set to true if errors exist */
	private boolean fail;
	
	/** Stores all the results from the validation phase */
	private final List<Result> results;
	
	/**
	 * Constructor for the ValidationResults class
	 */
	public ValidationResults() {
		this.results = new ArrayList<Result>();
		this.fail = false;
	}
	
	/**
	 * Records a warning 
	 * 
	 * @param warning String containing the warning details
	 */
	public void warn(String warning) {
		this.results.add(new Result(ValidationResults.WARN, warning));
	}
	
	/**
	 * Records an error
	 * 
	 * @param error String containing the error details
	 */
	public void error(String error) {
		this.results.add(new Result(ValidationResults.ERROR, error));
		// Failure is sticky: once an error is recorded, validates() stays false whatever is
		// recorded later.
		this.fail = true;
	}
	
	/**
	 * Returns the status of the validation results
	 * 
	 * @return true if validation passes, false otherwise.
	 */
	public boolean validates() {
		return !this.fail;
	}
	
	@Override
	public String toString() {
		// The report is a pass/fail heading and a blank line, then one line per result in
		// recording order, e.g. "[ERROR] the Publications guid ...".
		StringBuilder sb = new StringBuilder();
		if (this.fail) {
			sb.append("VALIDATION FAILED\n\n");
		} else {
			sb.append("VALIDATION SUCCESS\n\n");
		}
		
		for (Result result : this.results) {
			if (result.getType() == ValidationResults.WARN) {
				sb.append("[WARNING] ");
			} else if (result.getType() == ValidationResults.ERROR) {
				sb.append("[ERROR] ");
			}
			sb.append(result.getMessage()).append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Static class to store validation result details
	 */
	private static class Result {
		
		/** Type of validation result is an error or warning */
		private final int type;
		
		/** The message string explaining the Result */
		private final String message;
		
		/**
		 * Constructor for the Result object
		 * @param type The type of this result. Either warning or error
		 * @param message The message describing this result
		 */
		Result(int type, String message) {
			this.type = type;
			this.message = message;
		}
		
		/**
		 * Accessor method for the result message
		 * @return String containing the result message
		 */
		public String getMessage() {
			return this.message;
		}
		
		/**
		 * Accessor method for the result type
		 * @return int describing the result
		 */
		public int getType() {
			return this.type;
		}
	}

}
