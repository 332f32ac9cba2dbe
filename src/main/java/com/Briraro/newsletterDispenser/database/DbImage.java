/*
 * Inserts, loads and deletes rows of the ND_emailimages table, one image per object. The protected
 * constructor inserts a new row under an ID from DbSequenceManager, while the public constructors
 * read only the metadata columns and leave the blob in the database until getImage queries for it.
 * Each object keeps the user it was built for, and every later query filters by that user, so the
 * same image ID can return data for one user and nothing for another. Every method opens its own
 * connection and statement and closes both in a finally block, so nothing is held between calls.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Image;
import com.Briraro.newsletterDispenser.ImageNotFoundException;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.UnauthorizedException;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class DbImage implements Image{
	/**
	 * ID and userID are set at construction and passed to every query; the other fields hold the
	 * row's metadata and stay null or 0 when the two-argument constructor finds no visible row.
	 */
	private int ID;
    private int userID;
    private String type;
    private int Width;
    private int Height;
    private String Description;
    private String FileName;
    
    /**
     * The same userID is bound three times. A row matches when that user owns it, or when the user
     * is 1 or -1, and both of those users see every image. For example, user 7 gets only its own
     * rows, while user 1 gets image 42 whoever owns it.
     */
    private static final String SELECTPROPERTIES =
            "select imageID,description,filename,filetype,rec_status,audit_dt,imgwidth,imgheight,userID " +
            "from ND_emailimages where imageID=? and( userID=? or 1 = ? or -1 = ? )";
    /**
     * Uses the same filter as SELECTPROPERTIES, but select * also returns the image blob, so only
     * getImage runs it.
     */
    private static final String SELECTIMAGE =
            "select * " +
            "from ND_emailimages where imageID=? and ( userID=? or 1 = ? or -1 = ? )";
    /**
     * Only the owner or user 1 can delete, because the -1 clause of the selects is absent here. An
     * object loaded with user -1 therefore matches only rows whose userID is -1.
     */
    private static final String DELETEIMAGE =
            "delete from ND_emailimages where imageID=? and ( userID=? or 1 = ? )";
    /**
     * The column order here fixes the parameter indexes 1 to 10 bound in the inserting
     * constructor.
     */
    private static final String INSERTIMAGE =
            "insert into ND_emailimages(imageID,description," +
            "filename,filetype,rec_status,audit_dt,imgwidth,imgheight,userID,image) " +
            "values (?,?,?,?,?,?,?,?,?,?)";
    
    /**
     * Inserts a new image row owned by the given user. A failure is logged and thrown on, so no
     * object is returned for an image that was not stored.
     */
    protected DbImage(int userID, int width, int height, String description, String fileName, byte[] binaryPic, String mimeType) throws UnauthorizedException
    {
        Connection con = null;
        PreparedStatement ps = null;
        type = mimeType;
        FileName = fileName;
        this.userID = userID;
        Width = width;
        Height = height;
        Description = description;
        // The ID is taken from the sequence before the insert runs and is kept in the object, so
        // it names the row that executeUpdate creates.
        ID = DbSequenceManager.nextID("Image");
        try
        {
            con = DbConnectionManager.getConnection();
            ps = con.prepareStatement(INSERTIMAGE);
            // For a ByteArrayInputStream, available() is the full array length, so the whole
            // picture is sent as the blob. A null array fails here and is thrown on by the generic
            // handler.
            ByteArrayInputStream imageStream = new ByteArrayInputStream(binaryPic);

            ps.setInt(1, ID);
            ps.setString(2, Description);
            ps.setString(3, FileName);
            ps.setString(4, type);
            // Every new row starts with rec_status "A"; none of the queries in this class read or
            // filter on that column.
            ps.setString(5, "A");
            // audit_dt is written as text: the decimal string of the current time in milliseconds
            // since the Unix epoch.
            ps.setString(6, Long.toString(Calendar.getInstance().getTime().getTime()));
            ps.setInt(7, Width);
            ps.setInt(8, Height);
            ps.setInt(9, userID);
            ps.setBinaryStream(10, imageStream, imageStream.available());

            ps.executeUpdate();
        }
        catch (SQLException se)
        {
            System.err.println("Exception in DbImage(15):" + se);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
            {
                se.printStackTrace();
            }
            throw new RuntimeException(se);
        }
        catch (Exception e)
        {
            System.err.println("Exception in DbImage(105):" + e);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
            {
                e.printStackTrace();
            }
            throw new RuntimeException(e);
        }
        finally
        {//cleanup
            // ps and con are closed in separate try blocks so that a failure closing the statement
            // still lets the connection close. Close errors are printed only when the Debug
            // property parses as true, which Boolean.valueOf accepts only for "true" in any case.
            try
            {
                ps.close();
            }
            catch (Exception e)
            {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
                {
                    e.printStackTrace();
                }
            }
            try
            {
                con.close();
            }
            catch (Exception e)
            {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Loads the metadata for imageID as seen by userID. A missing or hidden row, or a
     * SQLException, is not reported: the object is still built with only ID and userID set, and
     * the getters return null or 0.
     */
    public DbImage(int imageID, int userID)
    {
        Connection con = null;
        PreparedStatement ps = null;
        ID = imageID;
        this.userID = userID;
        try
        {
            con = DbConnectionManager.getConnection();
            ps = con.prepareStatement(SELECTPROPERTIES);
            ps.setInt(1, ID);
            ps.setInt(2, userID);
            ps.setInt(3, userID);
            ps.setInt(4, userID);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                type = rs.getString("filetype");
                Width = rs.getInt("imgwidth");
                Height = rs.getInt("imgheight");
                Description = rs.getString("description");
                FileName = rs.getString("filename");
            }
        } catch (SQLException se)
        {
            System.err.println("Exception in DbImage(12):" + se);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
            {
                se.printStackTrace();
            }
        } finally
        {//cleanup
            try
            {
                ps.close();
            }
            catch (Exception e)
            {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
                {
                    e.printStackTrace();
                }
            }
            try
            {
                con.close();
            }
            catch (Exception e)
            {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Loads an image for any owner. User -1 satisfies the "-1 = ?" clause of the select. This is
     * the only constructor that reports a missing row, or a failed query, as ImageNotFoundException.
     */
    public DbImage(int imageID) throws ImageNotFoundException
    {
        Connection con = null;
        PreparedStatement ps = null;
        ID = imageID;
        // With -1 stored, later getImage calls on this object also see the row whoever owns it.
        userID = -1;
        try
        {
            con = DbConnectionManager.getConnection();
            ps = con.prepareStatement(SELECTPROPERTIES);
            ps.setInt(1, ID);
            ps.setInt(2, userID);
            ps.setInt(3, userID);
            ps.setInt(4, userID);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                type = rs.getString("filetype");
                Width = rs.getInt("imgwidth");
                Height = rs.getInt("imgheight");
                Description = rs.getString("description");
                FileName = rs.getString("filename");
            } else
            {
                // Thrown inside the try, this exception passes by the SQLException handler and
                // still goes through the finally block, which closes the statement and connection.
                throw new ImageNotFoundException();
            }
        } catch (SQLException se)
        {
            System.err.println("Exception in DbImage(12):" + se);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
            {
                se.printStackTrace();
            }
            throw new ImageNotFoundException(se);
        } finally
        {//cleanup
            try
            {
                ps.close();
            }
            catch (Exception e)
            {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
                {
                    e.printStackTrace();
                }
            }
            try
            {
                con.close();
            }
            catch (Exception e)
            {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public int getID()
    {
        return ID;
    }
    
    /**
     * Fetches the blob with a fresh query on every call, using the same ownership filter. It
     * returns null when no row matches or the query fails. Nothing is cached, so two calls make
     * two round trips.
     */
    public byte[] getImage()
    {
        byte[] imgBuffer = null;
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs;
        
        try
        {
            con = DbConnectionManager.getConnection();
            ps = con.prepareStatement(SELECTIMAGE);
            ps.setInt(1, ID);
            ps.setInt(2, userID);
            ps.setInt(3, userID);
            ps.setInt(4, userID);
            rs = ps.executeQuery();
            if (rs.next())
            {
                // getBytes reads the whole column into one array, so memory use grows with the
                // stored picture size.
                imgBuffer = rs.getBytes("image");
            }
        } catch (SQLException se)
        {
            System.err.println("Exception in DbImage(12):" + se);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
            {
                se.printStackTrace();
            }
        } finally
        {//cleanup
            try
            {
                ps.close();
            }
            catch (Exception e)
            {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
                {
                    e.printStackTrace();
                }
            }
            try
            {
                con.close();
            }
            catch (Exception e)
            {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
                {
                    e.printStackTrace();
                }
            }
        }
        return imgBuffer;
    }

    public String getType()
    {
        return type;
    }

    public int getWidth() {
        return Width;
    }
    public int getHeight()
    {
        return Height;
    }
    public String getDescription() {
        return Description;
    }

    public String getFileName() {
        return FileName;
    }
    
    /**
     * Removes the row when the stored userID is its owner or 1. Errors are printed and not thrown,
     * and the update count is ignored, so the caller cannot tell whether a row was removed. The
     * object's fields are left as they were.
     */
    protected void deleteImage() throws UnauthorizedException
    {
        Connection con = null;
        PreparedStatement ps = null;
        
        try
        {
            con = DbConnectionManager.getConnection();
            ps = con.prepareStatement(DELETEIMAGE);
            ps.setInt(1, ID);
            ps.setInt(2, userID);
            ps.setInt(3, userID);
            ps.executeUpdate();
        }
        catch (SQLException se)
        {
            System.err.println("Exception in DbImage(16):" + se);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
            {
                se.printStackTrace();
            }
        }
        catch (Exception e)
        {
            System.err.println("Exception in DbImage(106):" + e);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
            {
                e.printStackTrace();
            }
        }
        finally
        {//cleanup
            try
            {
                ps.close();
            }
            catch (Exception e)
            {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
                {
                    e.printStackTrace();
                }
            }
            try
            {
                con.close();
            }
            catch (Exception e)
            {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
