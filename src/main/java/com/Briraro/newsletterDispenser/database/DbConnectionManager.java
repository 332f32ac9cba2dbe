package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.PropertyManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a new JDBC connection for each call, from the properties JDBC.URL, JDBC.User and
 * JDBC.Password. Callers close it.
 */
public class DbConnectionManager {

    /**
     * Each call opens its own connection. Every helper below therefore connects once per
     * statement.
     */
    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(PropertyManager.getProperty("JDBC.URL"),
                PropertyManager.getProperty("JDBC.User"),
                PropertyManager.getProperty("JDBC.Password"));
    }

    /**
     * Runs an insert, update or delete with the given parameters and returns the number of rows
     * it changed; an error is logged and gives -1.
     */
    static int executeUpdate(String sql, Object... params) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = getConnection();
            pstmt = prepare(con, sql, params);
            return pstmt.executeUpdate();
        } catch (SQLException sqle) {
            System.err.println("Exception in DbConnectionManager(10):" + sqle + " in " + sql);
            // Boolean.valueOf gives false for a missing Debug property, so stack traces print only
            // when Debug is "true", in any case.
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
            // -1 differs from 0 rows changed, so callers can tell an error from an update that
            // matched nothing.
            return -1;
        } finally {
            close(pstmt, con);
        }
    }

    /**
     * Runs a query with the given parameters and returns the ints of its first column, in order;
     * an error is logged and gives the rows read before it.
     */
    static List<Integer> queryInts(String sql, Object... params) {
        List<Integer> ints = new ArrayList<Integer>();
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = getConnection();
            pstmt = prepare(con, sql, params);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // getInt returns 0 for SQL NULL, so a null value is read as 0.
                ints.add(new Integer(rs.getInt(1)));
            }
        } catch (SQLException sqle) {
            System.err.println("Exception in DbConnectionManager(11):" + sqle + " in " + sql);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
        } finally {
            close(pstmt, con);
        }
        // An empty list means either no rows or an error before the first row; the caller cannot
        // tell which.
        return ints;
    }

    static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters are 1-based: params[0] binds the first "?". The number of params
            // must match the placeholders in sql.
            pstmt.setObject(i + 1, params[i]);
        }
        return pstmt;
    }

    /**
     * Each close is attempted on its own, so the connection is still closed when the statement
     * close fails. When getConnection failed, both are null and both exceptions are swallowed.
     */
    static void close(PreparedStatement pstmt, Connection con) {
        try {
            pstmt.close();
        } catch (Exception e) {
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
        }
        try {
            con.close();
        } catch (Exception e) {
            if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
        }
    }
}
