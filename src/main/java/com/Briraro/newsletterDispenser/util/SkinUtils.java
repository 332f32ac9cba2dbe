package com.Briraro.newsletterDispenser.util;

import com.Briraro.newsletterDispenser.Authorization;

/**
 * The rules the proxies use to decide who may do what.
 */
public class SkinUtils {

    /**
     * Returns true for the system root, admin user 1.
     */
    public static boolean isSystemRoot(Authorization auth) {
        // Root is known only by user ID 1. A null authorization is never root.
        return auth != null && auth.getUserID() == 1;
    }

    /**
     * Returns true for any signed-in admin user; the anonymous user (-1) is none.
     */
    public static boolean isSystemAdmin(Authorization auth) {
        // Any positive ID passes. 0 and -1 do not.
        return auth != null && auth.getUserID() > 0;
    }
}
