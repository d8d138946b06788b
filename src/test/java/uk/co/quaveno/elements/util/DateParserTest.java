/*
 * Checks that DateParser turns ISO-style timestamps ending in Z or in a signed hour-and-minute
 * offset into the right instant, and that text which is not a date raises ElementsException with a
 * fixed message.
 */
package uk.co.quaveno.elements.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

import uk.co.quaveno.elements.ElementsException;

public class DateParserTest {

    /**
     * Renders the parsed Date in UTC to the millisecond, so each case compares as plain text
     * whatever the JVM's default zone is.
     */
    private static String utc(String date) throws ElementsException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new DateParser().parse(date));
    }

    @Test
    public void offsetsKeepTheirMinutes() throws Exception {
        // 10:00 at +05:30, minus five and a half hours, gives 04:30 UTC; dropping the offset's
        // minutes would give 05:00 instead.
        assertEquals("2026-03-01T04:30:00.000", utc("2026-03-01T10:00:00+05:30"));
        assertEquals("2026-03-01T13:30:00.000", utc("2026-03-01T10:00:00-03:30"));
        assertEquals("2026-03-01T09:00:00.000", utc("2026-03-01T10:00:00+01:00"));
        assertEquals("2026-03-01T10:00:00.000", utc("2026-03-01T10:00:00Z"));
        assertEquals("2026-03-01T10:00:00.123", utc("2026-03-01T10:00:00.123Z"));
        try {
            new DateParser().parse("not a date");
            fail("text that is no date was parsed");
        } catch (ElementsException e) {
            assertEquals("Unable to parse date: not a date", e.getMessage());
        }
    }
}
