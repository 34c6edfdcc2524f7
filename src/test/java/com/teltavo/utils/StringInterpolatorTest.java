/*
 * Checks how StringInterpolator.resolve fills ${...} placeholders in a path. System properties
 * come in through sys:, names come from a map, and date or timestamp patterns come from the
 * reference date or time. Any unknown name is left as written.
 */
package com.teltavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;

public class StringInterpolatorTest {

    private static final String PROPERTY = "stringinterpolatortest.dir";

    /**
     * System properties are process-wide, so this one is cleared after each test to keep it from
     * reaching other tests.
     */
    @After
    public void clearProperty() {
        System.clearProperty(PROPERTY);
    }

    @Test
    public void parametersSystemPropertiesAndDatesAreFilledIn() {
        System.setProperty(PROPERTY, "/data");
        // Plain ${date} gives 20120330, while ${date(yyyy)} applies the pattern in the brackets to
        // give 2012.
        String path = "${sys:" + PROPERTY + "}/${vendor}/${date(yyyy)}/prices_${date}.csv";

        // The check at the end of the next test shows that a path with only a map name is not
        // date-dependent.
        assertTrue(StringInterpolator.isDateInterpolated(path));
        assertEquals("/data/acme/2012/prices_20120330.csv",
                StringInterpolator.resolve(path, Collections.singletonMap("vendor", "acme"), new LocalDate(2012, 3, 30)));
    }

    @Test
    public void timestampsUseTheReferenceTimeAndUnknownNamesStay() {
        String path = "run_${timestamp}_${timestamp(HHmm)}_${unknown}";

        // default timestamp pattern kkmmss: 14:05:09 gives 140509
        assertEquals("run_140509_1405_${unknown}",
                StringInterpolator.resolve(path, null, new LocalDateTime(2012, 3, 30, 14, 5, 9)));
        assertFalse(StringInterpolator.isDateInterpolated("${vendor}/prices.csv"));
    }
}
