package com.Briraro.newsletterDispenser;

import java.util.Map;

/**
 * A <code>Report</code> represents an object that can be used to obtain system statistics
 * specific to newsletters.
 */
public interface Report {

    /**
     * Gets the number of subscribers per distribution list
     *
     * @return The number of subscribers per distribution list
     * @throws UnauthorizedException if the caller is not authorized to perform this operation.
    */
    public Map getSubscribersPerList(Authorization auth) throws UnauthorizedException;

    /**
     * Gets the number of subscribers that joined per month
     *
     * @return The number of subscribers that joined per month
    */
    public Map getSubscribersPerMonth();

    /**
     * Gets the number of newsletters that were sent by month
     *
     * @return The number of newsletters sent by month
    */
    public Map getNewslettersPerMonth();

    /**
     * Gets the months that this report is dealing with.
     *
     * @return The months that this report is dealing with.
    */
    public String[] getMonths();

    /**
     * Gets the number of newsletters requests per month
     *
     * @return The number of newsletters requests per month
    */
    public Map getRequestsPerMonth();

}
