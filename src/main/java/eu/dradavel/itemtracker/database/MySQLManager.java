/*
 * Opens the MySQL connection for the plugin and makes sure the item table exists. setup() builds a
 * MySQL from the host, port, database, user and password in the database config, opens it, then
 * issues CREATE TABLE IF NOT EXISTS. A failure at either step prints error code 02 and disables
 * the plugin. getDb() and closeConnection() both use the db field, which is only assigned in
 * setup(), so setup() has to run first.
 */
package eu.dradavel.itemtracker.database;

import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import eu.dradavel.itemtracker.ItemTracker;
import eu.dradavel.itemtracker.utils.Options;

import java.sql.SQLException;
import java.sql.Statement;

public class MySQLManager {

    /**
     * Field initializers run before the constructor body, so the connection settings below are
     * read through the singleton instance, not through the constructor argument.
     */
    private ItemTracker plugin = ItemTracker.getInstance();
    private final String host = plugin.getDatabaseCfg().getString("host");
    private final String port = plugin.getDatabaseCfg().getString("port");
    private final String user = plugin.getDatabaseCfg().getString("user");
    private final String pass = plugin.getDatabaseCfg().getString("password");
    private final String name = plugin.getDatabaseCfg().getString("database");
    private MySQL db;

    public MySQLManager(ItemTracker plugin) {
        this.plugin = plugin;
    }

    public void setup() throws ClassNotFoundException {
        db = new MySQL(host, port, name, user, pass);
        try {
            db.openConnection();
        } catch (CommunicationsException exc) {
            System.out.println("[ItemTracker] FATAL ERROR CODE 02 : Cannot connect to the MySQL database, was it configured?");
            plugin.getPluginLoader().disablePlugin(plugin);
        } catch (SQLException ex) {
            System.out.println("[ItemTracker] FATAL ERROR CODE 02 : Cannot connect to the MySQL database, was it configured?");
            plugin.getPluginLoader().disablePlugin(plugin);
        }
        // IF NOT EXISTS leaves an existing table and its rows untouched when setup() runs again;
        // all six columns are varchar, and material is capped at 32 characters.
        try (Statement statement = db.getConnection().createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS `" + Options.DB_TABLE_NAME + "` (`" + Options.DB_COLLUMN_ID
                    + "` varchar(200), `" + Options.DB_COLLUMN_NAME + "` varchar(200), `" + Options.DB_COLLUMN_MATERIAL
                    + "` varchar(32), `" + Options.DB_COLLUMN_COMMAND + "` varchar(200), `" + Options.DB_COLLUMN_LASTDATA
                    + "` varchar(500), `" + Options.DB_COLLUMN_LORE + "` varchar(500))");
        } catch (SQLException ex) {
            System.out.println("[ItemTracker] FATAL ERROR CODE 02 : Cannot connect to the MySQL database, was it configured?");
            plugin.getPluginLoader().disablePlugin(plugin);
        }
    }

    public void closeConnection() throws SQLException {
        db.closeConnection();
    }

    public MySQL getDb() {
        return db;
    }

}
