/*
 * Checks how LicenseManager reports a failed checkout of RA_TASK, first with the licence location
 * set as a system property and then with none set anywhere. Either way, the failed checkout must
 * leave no licence held, and the first test shows there is then nothing to check in.
 */
package com.teltavo.utils.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.macrovision.flexlm.FlexlmException;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The licence location is read from the system property, else the environment variable, of the same
 * name: the tests set or clear the system property.
 */
public class LicenseManagerTest {

    @After
    public void clearLicenceLocation() {
        // System properties are process-wide, so the location is cleared after each test to keep
        // one test's setting from reaching the other.
        System.clearProperty(LicenseManager.AX_LIC_FILE);
    }

    @Test
    public void raTaskIsRefusedByTheLicenceServer() {
        // With a location set, the manager gets as far as asking for the feature, so the failure
        // comes from the licence client rather than from a missing setting.
        System.setProperty(LicenseManager.AX_LIC_FILE, "27000@licencehost");
        LicenseManager manager = LicenseManager.getInstance();

        try {
            manager.checkoutFeature(LicenseManager.RA_TASK);
            fail("RA_TASK was checked out");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to checkout feature RA_TASK - "));
            // The licence client's exception is kept as the cause, so its detail is not lost
            // inside the IllegalArgumentException.
            assertTrue(e.getCause() instanceof FlexlmException);
        }
        assertFalse(manager.hasFeatureLicense(LicenseManager.RA_TASK));
        // the refused checkout left nothing to check in
        try {
            manager.checkinFeature(LicenseManager.RA_TASK);
            fail("RA_TASK was checked in");
        } catch (IllegalArgumentException e) {
            assertEquals("Cannot checkin a feature (RA_TASK) that is not checked out", e.getMessage());
        }
    }

    @Test
    public void withoutALicenceLocationTheMissingVariableIsNamed() {
        // The test is skipped, not failed, when the environment supplies the location, because
        // clearing the property alone would not leave the location missing.
        Assume.assumeTrue(System.getenv(LicenseManager.AX_LIC_FILE) == null);
        LicenseManager manager = LicenseManager.getInstance();

        try {
            manager.checkoutFeature(LicenseManager.RA_TASK);
            fail("RA_TASK was checked out");
        } catch (IllegalArgumentException e) {
            // The message names the setting that was looked for.
            assertEquals("Unable to find environment variable or system property " + LicenseManager.AX_LIC_FILE, e.getMessage());
        }
        assertFalse(manager.hasFeatureLicense(LicenseManager.RA_TASK));
    }
}
