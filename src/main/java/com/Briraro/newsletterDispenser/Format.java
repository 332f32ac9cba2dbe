package com.Briraro.newsletterDispenser;

/**
 * Format is an interface representing the information we store about a format.
 */
public interface Format {

    public int getID();

    public String getName();

    public String getHTMLFormat();

    public String getTextFormat();

    /**
     * Each setter may refuse the change with UnauthorizedException; the getters declare no such
     * exception.
     */
    public void setName(String name) throws UnauthorizedException;

    public void setHTMLFormat(String format) throws UnauthorizedException;

    public void setTextFormat(String format) throws UnauthorizedException;
}
