/*
 * getValidDbName trims the name, lower-cases it, turns non-word characters into "_", prefixes "a_"
 * unless the name starts with a letter, and cuts it to 24 characters.
 */
package com.teltavo.dataaccess.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DatabaseNameUtilTest {

    @Test
    public void validDbNameIsLowerCaseWordCharactersStartingWithALetter() {
        assertEquals("riskdb_2009", DatabaseNameUtil.getValidDbName(" RiskDB_2009 "));
        // " 9Lives! " trims to "9Lives!", lower-cases to "9lives!", turns "!" into "_", and gains
        // "a_" for the leading digit, giving "a_9lives_".
        assertEquals("a_9lives_", DatabaseNameUtil.getValidDbName(" 9Lives! "));
        assertEquals("a_", DatabaseNameUtil.getValidDbName(""));
    }

    @Test
    public void validDbNameIsCutToTwentyFourCharacters() {
        assertEquals("abcdefghijklmnopqrstuvwx", DatabaseNameUtil.getValidDbName("abcdefghijklmnopqrstuvwxyz"));
    }
}
