package com.Briraro.newsletterDispenser;

import java.sql.Date;

/**
 * A <code>Newsletter</code> holds the text and html bodies, the title and
 * the status that constitute a newsletter.
 *
 */
public interface Newsletter {

    /**
     * Int codes for the two body formats; they are separate from the String status codes below.
     */
    public static final int TEXT = 1;
    public static final int HTML = 2;
    /**
     * Status codes as returned by getStatus and accepted by setStatus: test, publish and delete.
     */
    public static final String TEST = "T";
    public static final String PUBLISH = "P";
    public static final String DELETE = "D";

    /**
     * Returns the unique ID of this newsletter.
     */
    public int getID();

    /**
     * Returns the text part (without mark up) of this newsletter.
     */
    public String getTextBody();

    /**
     * Returns the html part (marked up text) of this newsletter.
     */
    public String getHTMLBody();

    /**
     * Returns the title of this newsletter.
     */
    public String getTitle();

    /**
     * Returns the status of this newsletter: "T" for test, "P" for publish
     * or "D" for delete.
     */
    public String getStatus();

    /**
     * Returns the date of sent on that newsletter.
     */
    public Date getSentDate();

    /**
     * Returns the date of creation of that newsletter.
     */
    public Date getCreateDate();

    /**
     * Sets the text part of the newsletter.
     */
    public void setTextBody(String text) throws UnauthorizedException;

    /**
     * Sets the hmtl part of the newsletter.
     */
    public void setHTMLBody(String html) throws UnauthorizedException;

    /**
     * Sets the a new title.
     */
    public void setTitle(String title) throws UnauthorizedException;

    /**
     * Sets the status. Valid statuses are "T", "P", and "D". "T" stands for
     * test status. "P" stands for publish. "D" stands for delete.
     */
    public void setStatus(String status) throws UnauthorizedException;
}
