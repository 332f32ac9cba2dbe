package com.Briraro.newsletterDispenser;

import java.util.Iterator;

/**
 * EmailList is an interface representing the information we store about a Group Of Subscribers.
   This is the list of clients and a user who will control data access.
 */
public interface EmailList {
    // integer representing opt-in list status
    public final static int OPT_IN = 1;
    // integer representing opt-out list status
    public final static int OPT_OUT = 2;

    /**
     * EmailListProxy serves the ID without any check, as it does the name, description,
     * unsubscribe page and list type.
     */
    public int getID();

    /**
     * EmailListProxy compares this owner's ID with the caller's to decide access to protected
     * fields.
     */
    public User getUser() throws UnauthorizedException;

    public String getListName();

    public String getSenderEmail() throws UnauthorizedException;

    public String getPopUsername() throws UnauthorizedException;

    public String getPopPassword() throws UnauthorizedException;

    public String getSenderName() throws UnauthorizedException;

    public String getCompany() throws UnauthorizedException;

    public String getUnsubscribePage();

    public String getTestEmail() throws UnauthorizedException;

    public String getDescription();

    public String getReturnURL() throws UnauthorizedException;

    public String getPopServer() throws UnauthorizedException;

    public String getSMTPServer() throws UnauthorizedException;

    public String getBounceEmail() throws UnauthorizedException;

    public String getBouncePopServer() throws UnauthorizedException;

    public String getBouncePopUsername() throws UnauthorizedException;

    public String getBouncePopPassword() throws UnauthorizedException;

    // this returns the type of list this is : either an opt in or opt out list
    public int getListType();


    /**
     * Can fail with EmailAddressAlreadyUsedException when the address is already in use.
     */
    public void setSenderEmail(String senderEmail) throws UnauthorizedException, EmailAddressAlreadyUsedException;

    public void setPopPassword(String popPassword) throws UnauthorizedException;

    public void setPopUsername(String popUsername) throws UnauthorizedException;

    public void setSenderName(String senderName) throws UnauthorizedException;

    public void setCompany(String company) throws UnauthorizedException;

    public void setUnsubscribePage(String unsubscribePage) throws UnauthorizedException;

    public void setTestEmail(String testEmail) throws UnauthorizedException;

    public void setDescription(String description) throws UnauthorizedException;

    public void setReturnURL(String returnURL) throws UnauthorizedException;

    public void setPopServer(String popServer) throws UnauthorizedException;

    public void setSMTPServer(String server) throws UnauthorizedException;

    /**
     * Follows the same duplicate-address rule as setSenderEmail.
     */
    public void setBounceEmail(String bounceEmail)
    throws UnauthorizedException, EmailAddressAlreadyUsedException;

    public void setBouncePopServer(String bouncePopServer) throws UnauthorizedException;

    public void setBouncePopUsername(String bouncePopUsername) throws UnauthorizedException;

    public void setBouncePopPassword(String bouncePopPassword) throws UnauthorizedException;

    /**
     * Returns the specific Format unique to the format ID for this list.
     *
     * @param formatID the ID of the format in question
     * @return the Format for this ID
     * @exception UnauthorizedException when the user is not allowed access to this
     * @exception FormatNotFoundException when the format ID is not found
     */
    public Format getFormat(int formatID) throws FormatNotFoundException, UnauthorizedException;

    /**
     * Returns the new Format built from the given string.
     */
    public Format createFormat(String format) throws UnauthorizedException;

    public Iterator getFormats() throws UnauthorizedException;

    /**
     * Declares no not-found exception, unlike deleteNewsletter.
     */
    public void deleteFormat(int formatID) throws UnauthorizedException;

    /**
     * Declares no UnauthorizedException, so implementations may serve any caller.
     */
    public Newsletter getNewsletter(int newsletterID) throws NewsletterNotFoundException;

    public Iterator getNewsletters();

    /**
     * Returns nothing; callers find the new newsletter through getNewsletters.
     */
    public void createNewsletter(String newsletterName, String subject, String format) throws UnauthorizedException;

    public void deleteNewsletter(int newsletterID) throws UnauthorizedException, NewsletterNotFoundException;

    /**
     * Subscribers are protected: through EmailListProxy, only the system root or the list owner
     * gets them.
     */
    public Iterator getSubscribers() throws UnauthorizedException;
}
