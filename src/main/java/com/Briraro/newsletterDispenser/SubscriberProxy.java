/*
 * Field getters and setters pass only when the factory-level Authorization is system root, or when
 * the subscriber authorization's user ID equals the wrapped subscriber's ID. Suspend, delete,
 * activate and getSubscriberSource need root alone. Every failed check throws
 * UnauthorizedException without touching the wrapped subscriber. Both authorizations are fixed at
 * construction, so one proxy gives one caller's view of one subscriber.
 */
package com.Briraro.newsletterDispenser;

import com.Briraro.newsletterDispenser.util.SkinUtils;

import java.util.Iterator;

/**
 * <p>A proxy for the Subscriber class that controls access to methods based on the
 * Authorization object of the given user and the SubscriberAuthorization used to access
 * the Subscriber.
 *
 */
public class SubscriberProxy implements Subscriber {
    /**
     * The real subscriber every permitted call delegates to.
     */
    private Subscriber sub;
    /**
     * Factory-level identity. Root here opens every guarded method.
     */
    private Authorization auth;
    /**
     * Compared by ID with the wrapped subscriber. getUserID is called on it whenever auth is not
     * root, so it must be non-null in that case.
     */
    private SubscriberAuthorization subAuth;

    public SubscriberProxy(Subscriber sub, Authorization auth, SubscriberAuthorization subAuth) {
        this.sub = sub;
        this.auth = auth;
        this.subAuth = subAuth;
    }

    public  int getID() {
        // Unguarded, so the ID stays readable even when every other field is refused.
        return sub.getID();
    }

    public String getEmail() throws UnauthorizedException {
        // Self check example: a subAuth user ID of 42 reading subscriber 42 succeeds without root,
        // while ID 43 throws unless auth is system root.
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            return sub.getEmail();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getFirstName() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            return sub.getFirstName();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getLastName() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            return sub.getLastName();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public Client getClient() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            return sub.getClient();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getPassword() throws UnauthorizedException {
        // The password falls under the same self-or-root rule as the plain fields.
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            return sub.getPassword();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getStatus() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            return sub.getStatus();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public String getKey() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            return sub.getKey();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public Iterator getSubscriptions() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            return sub.getSubscriptions();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setFirstName(String firstName) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            sub.setFirstName(firstName);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setLastName(String lastName) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            sub.setLastName(lastName);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setEmail(String email) throws UnauthorizedException, SubscriberAlreadyExistsException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            // The check runs first. SubscriberAlreadyExistsException can only come from the
            // wrapped subscriber after access is granted.
            sub.setEmail(email);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setClient(Client client) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            sub.setClient(client);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void setPassword(String password) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            sub.setPassword(password);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void addList(int id) throws UnauthorizedException, ListNotFoundException {
        // No access check in this proxy; the wrapped subscriber decides
        sub.addList(id);
    }

    public void removeList(int id) throws UnauthorizedException, ListNotFoundException {
        // Removing a list needs self or root, while addList above passes without a check.
        if (SkinUtils.isSystemRoot(auth) || subAuth.getUserID() == sub.getID()) {
            sub.removeList(id);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void suspend() throws UnauthorizedException {
        // Root only: a matching subAuth does not let a subscriber suspend itself.
        if (SkinUtils.isSystemRoot(auth)) {
            sub.suspend();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void delete() throws UnauthorizedException {
        // Root only, like suspend and activate.
        if (SkinUtils.isSystemRoot(auth)) {
            sub.delete();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void activate() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(auth)) {
            sub.activate();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void resetPassword(EmailList list) {
        // No access check in this proxy; the wrapped subscriber decides
        sub.resetPassword(list);
    }

    public SubscriberSource getSubscriberSource() throws UnauthorizedException {
        // Root only, unlike the other getters, which also accept the subscriber itself.
        if (SkinUtils.isSystemRoot(auth)) {
            return sub.getSubscriberSource();
        }
        else {
            throw new UnauthorizedException();
        }
    }

}
