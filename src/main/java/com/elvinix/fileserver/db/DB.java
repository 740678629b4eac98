/*
 * Wraps one JDBC connection to a MySQL database, with one plain Statement and one
 * PreparedStatement that callers reuse. Callers first open the connection, either from settings
 * read by DBConfigUtil or from explicit values. They must then call openCursor before query,
 * update or batch calls, which all run on that shared statement. Transactions switch auto-commit
 * off, and commit or rollback switch it back on.
 */
package com.elvinix.fileserver.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DB {
    private Connection con;
    private Statement stmt;
    private PreparedStatement preparedStatement;

    private DBConfigUtil dbConfigUtil = new DBConfigUtil();

    public DB() {
    }

    /* *****************************
     * Connection region
     * *****************************/
    public boolean init(String host, int port, String db,
        String uid, String pwd) throws SQLException, ClassNotFoundException {
        // Loading the driver class by name registers it with DriverManager, so the jdbc:mysql URL
        // below can be resolved.
        Class.forName("org.gjt.mm.mysql.Driver");
        con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + db,uid,pwd);

        if(con != null)
            return true;
        else
            return false;
    }

    public void open() throws SQLException,ClassNotFoundException {
        this.init(dbConfigUtil.getHost(), dbConfigUtil.getPort(), dbConfigUtil.getDB(),
            dbConfigUtil.getUser(), dbConfigUtil.getPassword());
    }

    /**
     * Parameters arrive as host, port, user, password and database, and are reordered into init's
     * order of host, port, database, user, password.
     */
    public void open(String host, int port, String uid,
        String pwd, String db) throws SQLException,ClassNotFoundException {
        this.init(host, port, db, uid, pwd);
    }

    /* *****************************
     * Cursor region
     * *****************************/
    public void openCursor() throws SQLException {
        stmt = con.createStatement();
    }

    /**
     * rsType and rsConcur are the JDBC ResultSet type and concurrency constants applied to every
     * result set this statement returns.
     */
    public void openCursor(int rsType, int rsConcur) throws SQLException,
        ClassNotFoundException {
        stmt = con.createStatement(rsType, rsConcur);
    }

    public void closeCursor() throws SQLException {
        if (stmt != null)
            stmt.close();
    }

    /* *****************************
     * Open,Close function region
     * *****************************/
    public void close() throws SQLException {
        // Closes the prepared statement before the connection; after this, another open is needed
        // before any further call.
        if (preparedStatement != null)
            preparedStatement.close();
        if (con != null)
            con.close();
    }

    /**
     * start transaction
     */
    public void beginTransaction() throws SQLException {
        // Until commitTransaction or rollbackTransaction, statements on this connection are
        // grouped into one unit.
        con.setAutoCommit(false);
    }

    /**
     * commit transaction
     */
    public void commitTransaction() throws SQLException {
        con.commit();
        // Restoring auto-commit after the commit makes later statements outside a transaction take
        // effect immediately.
        con.setAutoCommit(true);
    }

    /**
     * rollback transaction,only availabel in transaction
     */
    public void rollbackTransaction() throws SQLException {
        con.rollback();
        con.setAutoCommit(true);
    }

    /**
     * Only one prepared statement is kept at a time, so a result set from the previous one is
     * closed by the next call.
     */
    public PreparedStatement preparedUpdate(String sql) throws SQLException {
        // the previous statement and its result set are done with once the next one is prepared
        if (preparedStatement != null)
            preparedStatement.close();
        preparedStatement = con.prepareStatement(sql);
        return preparedStatement;
    }

    public ResultSet query(String sql) throws SQLException {
        // Runs on the statement from openCursor; a new query on it closes any result set it
        // returned earlier, which matters to callers that keep one.
        return stmt.executeQuery(sql);
    }

    /* *****************************
     * Update region
     * *****************************/

    public boolean update(String sql) throws SQLException {
        // Returns true only when at least one row was changed.
        if (stmt.executeUpdate(sql) > 0)
            return true;
        else
            return false;
    }
    public void clearBatch() throws SQLException {
        stmt.clearBatch();
    }

    public void addBatch(String sql) throws SQLException {
        stmt.addBatch(sql);
    }

    /**
     * Runs every statement added since the last clearBatch; a failing statement raises a
     * SQLException.
     */
    public boolean commitBatch() throws SQLException {
        if (stmt.executeBatch().length >= 0)
            return true;
        else
            return false;
    }
}
