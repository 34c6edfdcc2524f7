package com.teltavo.datapump.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teltavo.datapump.parser.TeltavoDataType;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * Dates read from file names: the last eight-digit run of the name (never of its directories), the abbreviated
 * year-and-month suffix of BARRA files, and the names the vendor files of a day must have.
 */
public class ImporterUtilTest {

    private static final LocalDate DAY = new LocalDate(2013, 6, 28);

    @Test
    public void datesComeFromTheFileNameOnly() {
        assertEquals(DAY, ImporterUtil.parseDateFromFilename("/data/20120101/holdings_20130628.csv"));
        assertEquals(DAY, ImporterUtil.parseDateFromFilename("from_20120101_to_20130628.csv"));
        // ".96C": December 1996, the last day of the month; ".002": February 2000, a leap year
        assertEquals(new LocalDate(1996, 12, 31), ImporterUtil.parseDateFromFilename("fc7991.96C"));
        assertEquals(new LocalDate(2000, 2, 29), ImporterUtil.parseDateFromFilename("fc7991.002"));
        assertNull(ImporterUtil.parseDateFromFilename("/data/20130628/holdings.csv"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anEightDigitRunThatIsNoDateIsRefused() {
        ImporterUtil.parseDateFromFilename("holdings_20131328.csv");
    }

    @Test
    public void vendorFileNamesCarryTheDay() {
        assertEquals("DbMaster-US1-20130628.jar", TeltavoDataType.MASTER.getFileName("US1", DAY));
        assertEquals("DbMeta-20130628.jar", TeltavoDataType.META.getFileName("US1", DAY));
        assertEquals("Countries.20130628.att", TeltavoDataType.COUNTRY.getFileName("any", DAY));
        // the family of model USTESTMH is its name without the last two characters
        assertEquals("CorpActions-USTEST-20130628.xml", TeltavoDataType.MASTER_CORPORATE_ACTION.getFileName("USTESTMH", DAY));
    }
}
