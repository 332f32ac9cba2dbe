/*
 * Wraps a concrete NewsletterFactory together with one caller's Authorization and checks that
 * authorization before delegating. User, subscriber-listing, report, zone-creation and
 * source-creation calls need system root, and list creation and deletion need system admin. A user
 * may also read or delete its own user record. Other calls pass straight through. Single
 * subscribers, lists, zones and sources come back wrapped in their own proxies that carry this
 * authorization, so checks continue on the returned object. NewsletterFactory.getInstance builds
 * one proxy per call around the shared, lazily loaded factory.
 */
package com.Briraro.newsletterDispenser;

import com.Briraro.newsletterDispenser.util.SkinUtils;

import java.util.Iterator;
import java.util.List;

public class NewsletterFactoryProxy extends NewsletterFactory {
    /**
     * The implementation every call ends in. It is only set in the constructor.
     */
    private NewsletterFactory factory;
    /**
     * Identity checked by the guarded methods. getInstance never builds a proxy for a null auth,
     * but this constructor itself accepts null.
     */
    private Authorization authorization;

    public NewsletterFactoryProxy(NewsletterFactory factory,
            Authorization authorization) {
        this.factory = factory;
        this.authorization = authorization;
    }

    public void createUser(String user, String password, String firstName, String lastName)
             throws UnauthorizedException, UserAlreadyExistsException {
        if (SkinUtils.isSystemRoot(authorization)) {
            factory.createUser(user, password, firstName, lastName);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    /**
     * Unguarded, so any caller may read the user count.
     */
    public int getUsersCount() {
        return factory.getUsersCount();
    }

    public Iterator getAllUsers(int start, int num) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(authorization)) {
            return factory.getAllUsers(start, num);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public Iterator getAllUsers() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(authorization)) {
            return factory.getAllUsers();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public User getUser(int id) throws UnauthorizedException, UserNotFoundException {
        // Root, or a caller reading its own ID. For example, auth user ID 7 may load user 7 but
        // gets UnauthorizedException for user 8.
        if (SkinUtils.isSystemRoot(authorization) || authorization.getUserID() == id) {
            return factory.getUser(id);
        }
        throw new UnauthorizedException();
    }

    public User getUser(String username) throws UnauthorizedException, UserNotFoundException {
        // The lookup runs before the check because the ID needed for the self test is only known
        // afterwards. An unknown username therefore raises UserNotFoundException before any
        // permission check.
        User u = factory.getUser(username);
        if (SkinUtils.isSystemRoot(authorization) || authorization.getUserID() == u.getID()) {
            return u;
        }
        throw new UnauthorizedException();
    }

    public void deleteUser(int id) throws UnauthorizedException, UserNotFoundException {
        // Same root-or-self rule as getUser(int). A user may delete its own record.
        if (SkinUtils.isSystemRoot(authorization) || authorization.getUserID() == id) {
            factory.deleteUser(id);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public EmailList getEmailList(int id, Authorization authorization) throws ListNotFoundException, UnauthorizedException {
        // The authorization argument is ignored. The proxy's own authorization goes to the factory
        // and into the EmailListProxy that wraps the result.
        return new EmailListProxy(factory.getEmailList(id, this.authorization), this.authorization);
    }

    public int getEmailListsCount(int id) {
        return factory.getEmailListsCount(id);
    }

    /**
     * The caller-supplied auth is passed through unchanged, not this proxy's authorization, and
     * there is no check here.
     */
    public Iterator getEmailLists(Authorization auth, int start, int howMany) throws UnauthorizedException {
        return factory.getEmailLists(auth, start, howMany);
    }

    public Iterator getEmailLists(Authorization auth) throws UnauthorizedException {
        return factory.getEmailLists(auth);
    }

    public EmailList createEmailList(Authorization auth, String name, int listType ) throws UnauthorizedException {
        // Needs system admin rather than root. The auth argument is ignored and the proxy's own
        // authorization is handed to the factory.
        if (SkinUtils.isSystemAdmin(authorization)) {
            return factory.createEmailList(authorization, name, listType);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public void deleteEmailList(int id, Authorization auth)
            throws UnauthorizedException {
        // Same admin rule as createEmailList, again using the proxy's authorization in place of
        // the argument.
        if (SkinUtils.isSystemAdmin(authorization)) {
            factory.deleteEmailList(id, authorization);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public int getSubscribersCount() {
        return factory.getSubscribersCount();
    }

    /**
     * Listing subscribers needs root, while getSubscribersCount above is open to any caller.
     */
    public Iterator getSubscribers(int start, int num) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(authorization)) {
            return factory.getSubscribers(start, num);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public Iterator getSubscribers(int start, int num, String query) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(authorization)) {
            return factory.getSubscribers(start, num, query);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public Subscriber getSubscriber(int id) throws UnauthorizedException, SubscriberNotFoundException {
        // No check here. Field access on the result is decided later by SubscriberProxy from this
        // authorization and a fresh anonymous subscriber authorization.
        return new SubscriberProxy(
                factory.getSubscriber(id),
                authorization,
                SubscriberAuthorizationFactory.getAnonymousAuthorization());
    }

    public Subscriber getSubscriber(String email) throws UnauthorizedException, SubscriberNotFoundException {
        return new SubscriberProxy(
                factory.getSubscriber(email),
                authorization,
                SubscriberAuthorizationFactory.getAnonymousAuthorization());
    }

    public void deleteSubscriber(int id)
            throws UnauthorizedException, SubscriberNotFoundException {
        if (SkinUtils.isSystemRoot(authorization)) {
            factory.deleteSubscriber(id);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public Subscriber getSubscriber(SubscriberAuthorization subAuth) throws UnauthorizedException, SubscriberNotFoundException {
        // The caller's own SubscriberAuthorization is kept in the proxy, which lets that
        // subscriber pass SubscriberProxy's self checks.
        return new SubscriberProxy(
                factory.getSubscriber(subAuth),
                authorization,
                subAuth);
    }

    public  void deleteSubscriber(SubscriberAuthorization subAuth)
            throws UnauthorizedException, SubscriberNotFoundException {
        // Rejects a null authorization or a non-positive user ID such as 0 before reaching the
        // factory. No root check applies on this path.
        if (subAuth == null || subAuth.getUserID() <= 0) {
            throw new UnauthorizedException();
        }
        factory.deleteSubscriber(subAuth);
    }

    /**
     * Unguarded, so any holder of a factory proxy may create subscribers.
     */
    public Subscriber createSubscriber(String email, Client client) throws SubscriberAlreadyExistsException {
        return factory.createSubscriber(email, client);
    }

    public Iterator getClients() {
        return factory.getClients();
    }

    public Client getClient(int id) {
        return factory.getClient(id);
    }

    public boolean validEmail(String email) {
        return factory.validEmail(email);
    }

    public Image getImage(int id) throws ImageNotFoundException {
        return factory.getImage(id);
    }

    public Report getReport() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(authorization)) {
            return factory.getReport();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public List getEmbeddedVariables() {
        return factory.getEmbeddedVariables();
    }

    public Zone getZone(int id) {
        // The lookup itself is unguarded. The zone comes back wrapped in a ZoneProxy carrying this
        // authorization.
        return new ZoneProxy(factory.getZone(id), authorization);
    }

    public Zone createZone(String name) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(authorization)) {
            return factory.createZone(name);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public Iterator getAllZones() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(authorization)) {
            return factory.getAllZones();
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public SubscriberSource getSubscriberSource(int id) {
        // Unguarded lookup, wrapped in a SubscriberSourceProxy with this authorization, like
        // getZone.
        return new SubscriberSourceProxy(factory.getSubscriberSource(id), authorization);
    }

    public SubscriberSource createSubscriberSource(String name, int sourceType) throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(authorization)) {
            return factory.createSubscriberSource(name, sourceType);
        }
        else {
            throw new UnauthorizedException();
        }
    }

    public Iterator getAllSubscriberSource() throws UnauthorizedException {
        if (SkinUtils.isSystemRoot(authorization)) {
            return factory.getAllSubscriberSource();
        }
        else {
            throw new UnauthorizedException();
        }
    }

}
