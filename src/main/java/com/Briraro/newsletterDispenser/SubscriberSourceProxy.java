package com.Briraro.newsletterDispenser;

import com.Briraro.newsletterDispenser.util.SkinUtils;

import java.util.Enumeration;

/**
 * Wraps a SubscriberSource so reads pass straight through while every setter first checks that the
 * stored authorization is system root. Callers get the same interface whether or not they may
 * write.
 */
public class SubscriberSourceProxy implements SubscriberSource {

    SubscriberSource source;
    Authorization auth;

    /**
     * Neither argument is checked here; a null source fails only on the first delegated call, and
     * a null auth is passed as is to SkinUtils.isSystemRoot.
     */
    public SubscriberSourceProxy(SubscriberSource source, Authorization auth){
        this.source = source;
        this.auth = auth;
    }

    /**
     * Returns the id of the Source Subscriber.
     */
    public int getID() {
        // Getters do no permission check, so any holder of this proxy can read every value the
        // wrapped source exposes, properties included.
        return source.getID();
    }
    /**
     * Returns the name of the source subscriber.
     *
     * @return The subscribers source.
     */
    public String getSourceName() {
        return source.getSourceName();
    }
    /**
     * Returns an integer value that indicates the type of source
     * this subscriber is from. This method can be used in the case
     * where some subscriber types need different logic to manage
     * their information and behaviors.
     *
     * @return The type of source subscriber
     */
    public int getSourceType() {
        return source.getSourceType();
    }

	/**
	* Returns an integer value that indicates the priority or weight of
	* this subscriber as compared to the priority of another subscriber
	* for the same subscriber.  The higher the value the higher priority the subscriber.
	*
	* @return The priority or weight of this subscriber for the same subscriber
	*/
    public int getSourcePriority() {
        return source.getSourcePriority();
    }

    /**
     * Returns true if the source subscriber is valid.
     *
     * @return true if the source subscriber is valid.
     */
    public boolean isValid() {
        return source.isValid();
    }

    /**
     * Returns the properties associated with this source.
     *
     * @param name The name of the property to return the value of.
     * @return The String value for the specified map property
     */
    public String getProperty(String name) {
        return source.getProperty(name);
    }

    /**
     * Returns the source client id that the subscriber data models
     */
    public int getDefaultClient() {
        return source.getDefaultClient();
    }

    /**
     * Returns true if this source is integer based
     *
     * @return true if source type is integer based
     */
    public boolean isKeyInteger() {
        return source.isKeyInteger();
    }

    /**
     * Returns all the property names the the SubscriberSource currently has
     */
    public Enumeration propertyNames() {
        // The enumeration comes straight from the wrapped source, so it reflects whatever that
        // source returns.
        return source.propertyNames();
    }

    /**
     * Allows the modification of the Source Name
     *
     * @param name The value of the SourceName to be set
     */
    public void setSourceName(String name) throws UnauthorizedException {
        // Only system root may rename a source; any other caller gets UnauthorizedException and
        // the wrapped source is left untouched.
        if (SkinUtils.isSystemRoot(auth)){
            source.setSourceName(name);
        } else {
            throw new UnauthorizedException();
        }
    }

    /**
     * Allows the modification of the Source Priority
     *
     * @param priority The priority to set to
     */
    public void setSourcePriority(int priority) throws UnauthorizedException {
        // Priority decides which source wins for the same subscriber, so changing it is limited to
        // system root like the other setters.
        if (SkinUtils.isSystemRoot(auth)){
            source.setSourcePriority(priority);
        } else {
            throw new UnauthorizedException();
        }
    }

    /**
     * Set's the Property value for those Property objects which are capable of that
     * over time.
     */
    public void setProperty(String name, String value)
    throws UnauthorizedException
    {
        // The same root-only rule applies to every property name; there is no per-property
        // permission.
        if (SkinUtils.isSystemRoot(auth)){
            source.setProperty(name, value);
        } else {
            throw new UnauthorizedException();
        }
    }
}
