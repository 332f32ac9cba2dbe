package com.Briraro.newsletterDispenser.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads request parameters.
 */
public class ParamUtils {

    /**
     * Returns the parameter, or null when it is missing or empty.
     */
    public static String getParameter(HttpServletRequest req, String name) {
        String value = req.getParameter(name);
        // An empty value counts as missing, so callers test only for null. Whitespace is kept.
        return (value == null || value.equals("")) ? null : value;
    }

    /**
     * Returns the parameter as an int, or defaultValue when it is missing, empty or not a number.
     */
    public static int getIntParameter(HttpServletRequest req, String name, int defaultValue) {
        String value = getParameter(req, name);
        try {
            // Trimmed, so " 42 " gives 42. "4.2" or a value outside int range gives defaultValue.
            return (value == null) ? defaultValue : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
