/*
 * Guards an EmailList by delegating every call to the wrapped list. For the protected members it
 * first requires that the caller's Authorization is system root or has the same user ID as the
 * list's owner, and throws UnauthorizedException otherwise. The ID, name, unsubscribe page,
 * description, list type and newsletter lookups pass straight through without a check. Both fields
 * are set once in the constructor and read by each guarded method. The owner is fetched from the
 * wrapped list on every call, so an ownership change there takes effect on the next call.
 */
package com.Briraro.newsletterDispenser;

import com.Briraro.newsletterDispenser.util.SkinUtils;

import java.util.Iterator;

/**
 * Wraps an EmailList and only allows access to protected data to the system root
 * or to the user owning the list.
 */
public class EmailListProxy implements EmailList {
    /**
     * The wrapped list: every read and write ends up here, and its getUser() supplies the owner ID
     * used by the access check.
     */
    private EmailList list;
    /**
     * Identity of the caller, passed to SkinUtils.isSystemRoot and compared by user ID with the
     * list owner.
     */
    private Authorization auth;

    /**
     * Neither argument is checked here; both are used as given by every later call.
     */
    public EmailListProxy(EmailList list, Authorization authorization) {
        this.list = list;
        this.auth = authorization;
    }

    /**
     * Unguarded, so any caller may learn the list's ID.
     */
    public int getID() {
        return list.getID();
    }

    /**
     * Returns the owner only to root or to the owner itself; for example, caller ID 7 on a list
     * owned by ID 7 gets the User, while on a list owned by ID 9 it gets UnauthorizedException.
     */
    public User getUser() throws UnauthorizedException {
        // Because || short-circuits, the owner is not looked up for a system-root caller;
        // otherwise the wrapped getUser() runs twice, once for the comparison and once for the
        // return.
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getUser();
        }
        else {
            // Thrown with no message, like every other denial in this class.
            throw new UnauthorizedException();
        }
    }

    /**
     * The list name is readable without authorization.
     */
    public String getListName() {
        return list.getListName();
    }

    public String getSenderEmail() throws UnauthorizedException {
        // Same gate as getUser: the check itself calls the wrapped getUser(), so an
        // UnauthorizedException from the wrapped list propagates before the field is read.
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getSenderEmail();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getPopUsername() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID()))  {
            return list.getPopUsername();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * POP credentials are guarded like the other mail settings, so only root or the owner gets the
     * password.
     */
    public String getPopPassword() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getPopPassword();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getSenderName() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getSenderName();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getCompany() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getCompany();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * Unguarded, unlike most mail settings, so any caller can read the unsubscribe page.
     */
    public String getUnsubscribePage() {
        return list.getUnsubscribePage();
    }

    public String getTestEmail() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getTestEmail();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * The description is open to read, but its setter below is guarded.
     */
    public String getDescription() {
        return list.getDescription();
    }

    /**
     * Returns the wrapped value, for which EmailList defines the constants OPT_IN (1) and OPT_OUT
     * (2).
     */
    public int getListType() {
        return list.getListType();
    }

    public String getReturnURL() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getReturnURL();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getPopServer() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getPopServer();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * Reading the SMTP server needs the same owner or root check.
     */
    public String getSMTPServer() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getSMTPServer();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getBounceEmail() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getBounceEmail();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getBouncePopServer() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getBouncePopServer();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getBouncePopUsername() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getBouncePopUsername();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * The bounce POP password follows the same rule as the main POP password.
     */
    public String getBouncePopPassword() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getBouncePopPassword();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * The owner check runs first, so a non-owner gets UnauthorizedException even if the address is
     * taken; EmailAddressAlreadyUsedException can come only from the wrapped setter once access is
     * granted.
     */
    public void setSenderEmail(String senderEmail)
    throws UnauthorizedException, EmailAddressAlreadyUsedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setSenderEmail(senderEmail);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setPopPassword(String popPassword) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setPopPassword(popPassword);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setPopUsername(String popUsername) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setPopUsername(popUsername);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setSenderName(String senderName) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setSenderName(senderName);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setCompany(String company) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setCompany(company);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * Writing the unsubscribe page is guarded even though reading it is not.
     */
    public void setUnsubscribePage(String unsubscribePage) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setUnsubscribePage(unsubscribePage);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setTestEmail(String testEmail) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setTestEmail(testEmail);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setDescription(String description) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setDescription(description);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setReturnURL(String returnURL) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setReturnURL(returnURL);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setPopServer(String popServer) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setPopServer(popServer);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setSMTPServer(String server) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
          list.setSMTPServer(server);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setBounceEmail(String bounceEmail)
    throws UnauthorizedException, EmailAddressAlreadyUsedException {
        // As with setSenderEmail, access is checked before the wrapped list can report the address
        // as already used.
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            list.setBounceEmail(bounceEmail);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setBouncePopServer(String bouncePopServer) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            list.setBouncePopServer(bouncePopServer);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setBouncePopUsername(String bouncePopUsername) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            list.setBouncePopUsername(bouncePopUsername);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setBouncePopPassword(String bouncePopPassword) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            list.setBouncePopPassword(bouncePopPassword);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * Returns the specific Format unique to the format ID for this list.
     *
     * @param formatID the ID of the format in question
     * @return the Format for this ID
     * @exception UnauthorizedException when the user is not allowed access to this
     * @exception FormatNotFoundException when the format ID is not found
     */
     public Format getFormat(int formatID) throws FormatNotFoundException, UnauthorizedException {
        // The wrapped list reports a missing format as FormatNotFoundException only after the
        // caller passes this check.
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getFormat(formatID);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public Format createFormat(String format) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            // The new Format comes from the wrapped list and is returned as is, not wrapped in a
            // further proxy.
            return list.createFormat(format);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * Format iteration is guarded; the iterator comes straight from the wrapped list.
     */
    public Iterator getFormats() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            return list.getFormats();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * Deletion is delegated unchanged; this method declares no not-found exception, so handling an
     * unknown ID is left to the wrapped list.
     */
    public void deleteFormat(int formatID) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            list.deleteFormat(formatID);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * No access check: any caller, anonymous or not, can fetch a newsletter by ID, and the wrapped
     * list reports a missing ID.
     */
    public Newsletter getNewsletter(int newsletterID) throws NewsletterNotFoundException {
      return list.getNewsletter(newsletterID);
    }

    /**
     * Also unguarded, and the iterator is the wrapped list's own.
     */
    public Iterator getNewsletters() {
        return list.getNewsletters();
    }

    /**
     * tries to give the list a new newsletter of the given name with the String
     * format.
     *
     * @param newsletterName the descriptive name for the newsletter
     * @param subject the subject of this email
     * @param format string content of email
     */
    public void createNewsletter(String newsletterName, String subject, String format)
    throws UnauthorizedException {
        // Creation needs root or the owner; the name, subject and content are passed on unchanged.
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            list.createNewsletter(newsletterName, subject, format);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * Deletes the newsletter passed in
     * @param newsletterID the newsletter's identifier
     * @exception UnauthorizedException
     */
    public void deleteNewsletter(int newsletterID) throws UnauthorizedException, NewsletterNotFoundException {
        // The access check comes before the lookup, so a non-owner gets UnauthorizedException
        // rather than NewsletterNotFoundException for an unknown ID.
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            list.deleteNewsletter(newsletterID);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public Iterator getSubscribers() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || (list.getUser().getID() == auth.getUserID())) {
            // Subscriber iteration is guarded like the mail settings, and the caller receives the
            // wrapped list's iterator directly.
            return list.getSubscribers();
        }
        else {
            throw new UnauthorizedException();
        }
    }
}
