/*
 * Lists the IDs of the images a user may see, sorted by filename, in one query at construction,
 * then walks that list in both directions. Each step loads the image as a DbImage for the same
 * user. The ID array is fixed once built, so rows added or deleted later do not change the
 * sequence.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.PropertyManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class DbImageIterator implements Iterator {

    private static final String GETIMAGES =
            "SELECT imageID FROM ND_emailimages where userID=? or 1 = ? order by filename";

    /**
     * currentIndex is the position of the last image returned; -1 means nothing has been returned
     * yet.
     */
    private int[] images;
    private int currentIndex = -1;
    private int userID;

    /**
     * Here a user sees only its own rows, or every row when it is user 1; unlike DbImage's
     * selects, user -1 matches only rows it owns. A failed query leaves the list empty, so hasNext
     * is false from the start.
     */
    public DbImageIterator(int userID) {

        this.userID = userID;
        Connection con = null;
        PreparedStatement ps = null;
        ArrayList imageIDs = new ArrayList();
        
        try {
            con = DbConnectionManager.getConnection();

            ps = con.prepareStatement(GETIMAGES);
            ps.setInt(1, userID);
            ps.setInt(2, userID);
            ResultSet rs = ps.executeQuery();           
            
            while (rs.next()) //for every returned image add it to the image list
            {
                imageIDs.add(Integer.valueOf(rs.getInt(1)));
            }

        } catch (SQLException se) {
            System.err.println("Exception in DbImageIterator(11):" + se);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
                se.printStackTrace();
            }
        } finally {//cleanup
            try {
                ps.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
                    e.printStackTrace();
                }
            }
            try {
                con.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
                    e.printStackTrace();
                }
            }
        }


        images = new int[imageIDs.size()];
        for (int j = 0; j < images.length; j++) {
            images[j] = ((Integer) imageIDs.get(j)).intValue();
        }

    }

    public boolean hasNext() {
        return ((currentIndex + 1) < images.length);
    }

    public boolean hasPrevious() {
        return (currentIndex > 0);
    }

    public Object next() throws NoSuchElementException {
        DbImage elem = null;
        // The index is incremented before the check and stops just past the end on failure, so
        // repeated next() calls after exhaustion leave previous() on the last image.
        currentIndex++;
        if (currentIndex >= images.length) {
            currentIndex = images.length;
            throw new NoSuchElementException();
        }
        try {
            // Each step runs a new metadata query. If the row has gone since the list was built,
            // it still returns a DbImage with null fields, and any runtime failure is printed and
            // null is returned instead.
            elem = new DbImage(images[currentIndex], userID);
        } catch (Exception e) {
            System.err.println(e);
        }
        return elem;
    }

    public Object previous() throws NoSuchElementException {
        DbImage elem = null;
        // previous returns the image before the current one, not the current one again. After
        // next() has returned images[0] and images[1], previous() gives images[0]. A failed step
        // restores the index, so a call at the start leaves it unchanged.
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex++;
            throw new NoSuchElementException();
        }
        try {
            elem = new DbImage(images[currentIndex], userID);
        } catch (Exception e) {
            System.err.println(e);
        }
        return elem;
    }

    /**
     * Removal is not supported and always throws.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
