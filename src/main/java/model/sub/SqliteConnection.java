package model.sub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SqliteConnection {

    /**
     * Opens the SQLite database file at the given path; SQLite makes the file when there is none
     *
     * @param path path of the database file
     * @return an open connection to the database
     * @throws SQLException
     */
    public static Connection connectSqlite(String path) throws SQLException {
        // The path is appended unchanged to the JDBC URL. The caller must close the returned
        // connection.
        return DriverManager.getConnection("jdbc:sqlite:" + path);
    }
}
