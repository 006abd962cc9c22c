/*
 * Wraps one JDBC connection built from the five settings passed in. getConnection gives null until
 * openConnection succeeds, and closeConnection ends that connection without forgetting it.
 */
package eu.dradavel.itemtracker.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Holds one connection to the MySQL database named in dbconfig.yml.
 */
public class MySQL {

    private final String host;
    private final String port;
    private final String database;
    private final String user;
    private final String password;
    private Connection connection;

    public MySQL(String host, String port, String database, String user, String password) {
        this.host = host;
        this.port = port;
        this.database = database;
        this.user = user;
        this.password = password;
    }

    /**
     * Does nothing while a connection is open.
     */
    public void openConnection() throws SQLException, ClassNotFoundException {
        // Reuses an open connection, so repeated calls make only one; a closed one is replaced.
        if (connection != null && !connection.isClosed()) {
            return;
        }
        // If the driver class is missing, this throws before the connection field changes.
        Class.forName("com.mysql.jdbc.Driver");
        connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, user, password);
    }

    public Connection getConnection() {
        return connection;
    }

    public void closeConnection() throws SQLException {
        // Later, openConnection sees the connection is closed and opens a new one.
        if (connection != null) {
            connection.close();
        }
    }

}
