package com.Briraro.newsletterDispenser;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings of newsletterDispenser from the file newsletterDispenser.properties
 * found on the classpath. The file is loaded once, on first use.
 */
public class PropertyManager {

    private static final String PROPERTIES_FILE = "/newsletterDispenser.properties";
    private static final String VERSION = "1.0";
    /**
     * Null until the first load. It is then kept even when the file was missing or failed part
     * way, so later calls get an empty or partial set and the file is not read again.
     */
    private static Properties properties = null;

    /**
     * Returns the value of the named property, or null when the file does not set it.
     */
    public static String getProperty(String name) {
        return load().getProperty(name);
    }

    /**
     * Returns the version string of newsletterDispenser.
     */
    public static String getYolandaVersion() {
        return VERSION;
    }

    /**
     * Synchronized so that concurrent first calls read the file only once.
     */
    private static synchronized Properties load() {
        if (properties == null) {
            properties = new Properties();
            InputStream in = PropertyManager.class.getResourceAsStream(PROPERTIES_FILE);
            try {
                // A missing file does not fail here; every property then reads as null.
                if (in != null) {
                    properties.load(in);
                }
                else {
                    System.err.println("PropertyManager: " + PROPERTIES_FILE + " not found on the classpath");
                }
            }
            catch (Exception e) {
                System.err.println("Exception in PropertyManager:" + e);
            }
            finally {
                try { in.close(); } catch (Exception e) { }
            }
        }
        return properties;
    }
}
