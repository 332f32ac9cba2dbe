package com.Briraro.newsletterDispenser;

/**
 * Client is an interface representing the information we store about a client.
 */
public interface Client {

    /**
     * Content kinds compared as plain ints; the two values must stay distinct.
     */
    public final static int TEXT = 1;
    public final static int HTML = 2;

    public int getID();

    public String getName();

    public String getDescription();
}
