/*
 * Decodes a string made wholly of six-character "0xHHHH" groups into the characters those hex
 * codes name; for example, "0x00410x0042" becomes "AB".
 */
package uk.co.quaveno.elements.util;

public class ParseUtils {

	public static String unwrapUnicodeHexChars(String str){
		StringBuilder builder = new StringBuilder();

		for(int i = 0; i < str.length(); i+=6) {
			// Not a whole run of 6-character "0xHHHH" groups: leave the string as it is
			if (i + 6 > str.length()) {
				return str;
			}
			String unicode = str.substring(i, i + 6);

			// Any group that does not start with 0x returns the input unchanged; an empty string
			// gives an empty result.
			if(unicode.startsWith("0x")){
				builder.append((char)Integer.parseInt(unicode.substring(2), 16));

			} else {
				return str;
			}
		}

		return builder.toString();
	}

}
