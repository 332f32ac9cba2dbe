/*
 * Checks PasswordGenerator.generate: length 0 gives an empty string and length 1 a single digit.
 * Each length-8 password has only letters and digits, with at least one of each. At least one of
 * 50 must start with a letter, and two length-20 calls must differ.
 */
package com.Briraro.newsletterDispenser.password;

import static org.junit.Assert.*;

import org.junit.Test;

public class PasswordGeneratorTest {

    @Test
    public void lettersAndDigitsOfTheGivenLengthInScrambledOrder() {
        assertEquals("", PasswordGenerator.generate(0));
        assertTrue(PasswordGenerator.generate(1).matches("[0-9]"));
        boolean letterFirst = false;
        for (int i = 0; i < 50; i++) {
            String p = PasswordGenerator.generate(8);
            assertTrue(p, p.matches("[A-Za-z0-9]{8}"));
            assertTrue(p, p.matches(".*[0-9].*") && p.matches(".*[A-Za-z].*"));
            letterFirst |= Character.isLetter(p.charAt(0));
        }
        assertTrue("never scrambled", letterFirst);
        assertNotEquals(PasswordGenerator.generate(20), PasswordGenerator.generate(20));
    }
}
