/*
 * Checks that DigestUtil scrambles doubles and strings under a key formed from symbol, date and
 * column name, so only the same three inputs restore the value. It also checks that a
 * Base64-stored string, scrambled without those inputs, comes back through the one-argument
 * unscrambleString.
 */
package com.teltavo.utils.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.LocalDate;
import org.junit.Test;

public class DigestUtilTest {

    private final DigestUtil digest = new DigestUtil();
    private final LocalDate date = new LocalDate(2012, 3, 30);

    @Test
    public void aDoubleComesBackOnlyWithTheSameSymbolDateAndColumn() {
        Long scrambled = digest.scrambleDouble(0.0425, "IBM", date, "Yield");

        // The scrambled long must differ from the raw bits of the double, so the value is not
        // stored as it is.
        assertNotEquals(Double.doubleToRawLongBits(0.0425), scrambled.longValue());
        assertEquals(0.0425, digest.unscrambleDouble(scrambled, "IBM", date, "Yield"), 0.0);
        // Changing only the column, only the date by one day, or only the symbol each gives a
        // different number, so every part of the key counts.
        assertNotEquals(0.0425, digest.unscrambleDouble(scrambled, "IBM", date, "Price"), 0.0);
        assertNotEquals(0.0425, digest.unscrambleDouble(scrambled, "IBM", date.plusDays(1), "Yield"), 0.0);
        assertNotEquals(0.0425, digest.unscrambleDouble(scrambled, "MSFT", date, "Yield"), 0.0);
        // A null double gives null rather than a scrambled value.
        assertNull(digest.scrambleDouble(null, "IBM", date, "Yield"));
    }

    @Test
    public void aStringComesBackOnlyWithTheSameSymbolDateAndColumn() {
        // 40 is a length in characters. The text is shorter, so it is padded up to that length
        // before scrambling.
        byte[] scrambled = digest.scrambleString("Information Technology", 40, "IBM", date, "Sector");

        // padded to 40 characters of two bytes each
        assertEquals(80, scrambled.length);
        // Read as UTF-16BE, the scrambled bytes no longer show the plain text.
        assertFalse(new String(scrambled, StandardCharsets.UTF_16BE).contains("Information"));
        assertEquals("Information Technology", digest.unscrambleString(scrambled, "IBM", date, "Sector"));
        assertNotEquals("Information Technology", digest.unscrambleString(scrambled, "IBM", date, "Industry"));
        // a string longer than the length asked for is kept whole
        byte[] longer = digest.scrambleString("Utilities", 4, "IBM", date, "Sector");
        assertEquals("Utilities", digest.unscrambleString(longer, "IBM", date, "Sector"));
    }

    @Test
    public void aStoredBase64ValueWithoutSymbolDateOrColumnIsRestored() {
        // the form a scrambled password takes in a configuration file
        String stored = Base64.encodeBase64String(digest.scrambleString("s3cret", 16, "", null, ""));
        assertEquals("s3cret", digest.unscrambleString(stored));
    }
}
