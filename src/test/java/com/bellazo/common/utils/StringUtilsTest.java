/*
 * Checks that StringUtils.isMobile and isEmail never accept the same input. Local and
 * international numbers pass only isMobile, and addresses pass only isEmail. Null, empty, short,
 * spaced, half-missing and dotless-domain strings fail both.
 */
package com.bellazo.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * An account is a phone number or an e-mail address, never both; the sign-up page branches on it.
 */
public class StringUtilsTest {

    @Test
    public void phoneAndEmailAreTellApart() {
        for (String phone : new String[] { "13800138000", "+15551234567" }) {
            assertTrue(phone, StringUtils.isMobile(phone));
            assertFalse(phone, StringUtils.isEmail(phone));
        }
        for (String mail : new String[] { "ann.lee@example.com", "a+b@mail.example.org" }) {
            assertTrue(mail, StringUtils.isEmail(mail));
            assertFalse(mail, StringUtils.isMobile(mail));
        }
        // null is in the list, so both checks must return false on it rather than throw.
        for (String bad : new String[] { null, "", "123", "138 0013 8000", "ann@", "@example.com", "ann@example" }) {
            assertFalse(bad, StringUtils.isMobile(bad));
            assertFalse(bad, StringUtils.isEmail(bad));
        }
    }
}
