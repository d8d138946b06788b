/*
 * Checks that unwrapUnicodeHexChars turns a string made wholly of groups of 0x plus four hex
 * digits into their characters, and returns any other string, even a partly matching one,
 * unchanged.
 */
package uk.co.quaveno.elements.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseUtilsTest {

    @Test
    public void decodesOnlyWholeRunsOfHexGroups() {
        assertEquals("Caf\u00e9", ParseUtils.unwrapUnicodeHexChars("0x00430x00610x00660x00e9"));
        assertEquals("paper.pdf", ParseUtils.unwrapUnicodeHexChars("paper.pdf"));
        assertEquals("0x0043x", ParseUtils.unwrapUnicodeHexChars("0x0043x"));
        assertEquals("0x0043abcdef", ParseUtils.unwrapUnicodeHexChars("0x0043abcdef"));
    }
}
