package com.Briraro.newsletterDispenser.util;

import java.security.MessageDigest;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Replaces every occurrence of oldString in line with newString.
     */
    public static String replace(String line, String oldString, String newString) {
        // Null arguments or an empty oldString return line unchanged. An empty search string would
        // otherwise insert newString between every character.
        if (line == null || oldString == null || oldString.length() == 0 || newString == null) {
            return line;
        }
        return line.replace(oldString, newString);
    }

    /**
     * Returns the hex MD5 hash of the text, as stored for subscriber passwords.
     */
    public static String hash(String data) {
        try {
            // Hashes the UTF-8 bytes, so the result does not depend on the platform charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // OR with 0x100 forces three hex digits, and substring drops the leading 1: byte
                // 0x0a gives "10a", then "0a".
                buf.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            return buf.toString();
        }
        catch (Exception e) {
            // Checked exceptions, and a null argument, come out as RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
