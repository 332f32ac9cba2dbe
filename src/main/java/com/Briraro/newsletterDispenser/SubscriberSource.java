package com.Briraro.newsletterDispenser;

import java.util.Enumeration;

/**
 * A <code>SubscriberSource</code> represents the source of a subscriber
 *
 */
public interface SubscriberSource {

    /**
     * Source type codes as returned by getSourceType and passed as sourceType to
     * NewsletterFactory.createSubscriberSource.
     */
    public static final int DEFAULTTABLE = 0;
    public static final int SQL = 1;
    public static final int LDAP = 2;

    /**
     * Returns the unique ID of this SubscriberSource.
     */
    public int getID();

    /**
     * Returns the source name of this SubscriberSource.
     */
    public String getSourceName();

    /**
     * Returns the source type of this SubscriberSource.
     */
    public int getSourceType();

    /**
     * Returns the source priority of this SubscriberSource.
     */
    public int getSourcePriority();

    /**
     * Returns the source validity of this SubscriberSource.
     */
    public boolean isValid();

    /**
     * Returns the value of a source property.
     */
    public String getProperty(String name);

    /**
     * Returns an enumeration of all the property names.
     */
    public Enumeration propertyNames();

    /**
     * Returns the default client of this SubscriberSource.
     */
    public int getDefaultClient();

    /**
     * Returns whether the subscriber key of this SubscriberSource is an integer.
     */
    public boolean isKeyInteger();

    /**
     * Sets the source name of this SubscriberSource.
     */
    public void setSourceName(String name) throws UnauthorizedException;

    /**
     * Sets the source priority of this SubscriberSource.
     */
    public void setSourcePriority(int priority) throws UnauthorizedException;

    /**
     * Sets the value of a source property.
     */
    public void setProperty(String name, String value) throws UnauthorizedException;

}
