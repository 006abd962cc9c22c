/*
 * Bukkit plugin entry point. On enable it stores a static instance and loads or creates three YAML
 * files in the data folder. Only when every database key was already present does it build the
 * MySQL manager, the item manager and the click-action hooks. It then creates the controller and
 * registers the command executor and three event listeners. Other classes reach the controller,
 * managers and configs through the static getInstance accessor, so that instance must be set
 * before they are constructed.
 */
package eu.dradavel.itemtracker;

import eu.dradavel.itemtracker.commands.Commands;
import eu.dradavel.itemtracker.controller.MainController;
import eu.dradavel.itemtracker.database.MySQLManager;
import eu.dradavel.itemtracker.listeners.ChatListener;
import eu.dradavel.itemtracker.listeners.InteractListener;
import eu.dradavel.itemtracker.listeners.MainListener;
import eu.dradavel.itemtracker.object.ItemManager;
import eu.dradavel.itemtracker.utils.Options;
import eu.dradavel.itemtracker.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.itsmas.clickactions.ClickActions;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemTracker extends JavaPlugin {

    /**
     * Set first thing in onEnable; Commands reads it in its constructor, so registerCommands must
     * run after this assignment.
     */
    private static ItemTracker instance;

    private MainController trController;

    private MySQLManager mysqlManager;

    private ItemManager itemManager;

    private File logFile;
    private FileConfiguration log;

    private File configFile;
    private FileConfiguration config;

    private File databaseFile;
    private FileConfiguration database;

    /**
     * Starts true and is cleared by loadConfigs when any of the five database keys is missing, so
     * a freshly created dbconfig.yml skips the MySQL branch on that enable. The defaults are
     * saved, so on a later enable all keys exist and the flag stays true.
     */
    private boolean mysqlSetup = true;

    @Override
    public void onEnable() {

        try {

            instance = this;

            // Must run before the mysqlSetup check, since loading is what may clear that flag.
            loadConfigs();

            if (mysqlSetup) {

                this.mysqlManager = new MySQLManager(this);

                try {
                    // Only ClassNotFoundException is handled here: it is logged, the plugin is
                    // disabled, and the method returns before any controller or listener is
                    // registered. Other exceptions fall to the outer catch.
                    this.mysqlManager.setup();
                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(ItemTracker.class.getName()).log(Level.SEVERE, null, ex);
                    this.getPluginLoader().disablePlugin(this);
                    return;
                }

                // When the MySQL branch is skipped, mysqlManager and itemManager stay null, so
                // their getters return null for the rest of the run.
                this.itemManager = new ItemManager();

                ClickActions.init(this);

            }

            // The controller, command and listeners are set up whether or not MySQL was
            // configured.
            this.trController = new MainController();

            registerCommands();
            registerListeners();

        } catch (Exception ex) {

            // Any exception from loading, setup or registration ends here, leaving the plugin
            // enabled with whatever was set up before the failure.
            Utils.catchEx(ex);

        }

    }

    @Override
    public void onDisable() {
    }

    /**
     * Reads log.yml as is and creates config.yml and dbconfig.yml if absent; a missing file loads
     * as an empty configuration. It fills missing keys with defaults, then saves all three files
     * so the defaults persist.
     */
    public void loadConfigs() throws IOException {

        System.out.println("[ItemTracker] INFO : Loading configuration files...");

        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }

        databaseFile = new File(getDataFolder(), "dbconfig.yml");
        logFile = new File(getDataFolder(), "log.yml");
        configFile = new File(getDataFolder(), "config.yml");
        log = YamlConfiguration.loadConfiguration(logFile);

        
        //config.yml
        if (!configFile.exists()) {
            try {
                System.out.println("[ItemTracker] WARNING : config.yml is missing, creating a new one...");
                configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        config = YamlConfiguration.loadConfiguration(configFile);

        // Adds the key only when it is absent, so a value the admin set to false survives the save
        // below.
        if(!config.contains("enableChatFormat")) {
            config.set("enableChatFormat", true);
        }
        
        //database
        if (!databaseFile.exists()) {
            try {
                System.out.println("[ItemTracker] WARNING : dbconfig.yml is missing, creating a new one...");
                databaseFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        database = YamlConfiguration.loadConfiguration(databaseFile);

        // Each missing key both gets a default and clears mysqlSetup. For example, a file with
        // only host and port gets database, user and password defaults and disables the MySQL
        // branch for this enable.
        if (!database.contains("host")) {
            database.set("host", "localhost");
            mysqlSetup = false;
        }

        if (!database.contains("port")) {
            database.set("port", "3306");
            mysqlSetup = false;
        }

        if (!database.contains("database")) {
            database.set("database", "db");
            mysqlSetup = false;
        }

        if (!database.contains("user")) {
            database.set("user", "root");
            mysqlSetup = false;
        }

        if (!database.contains("password")) {
            database.set("password", "pass12345");
            mysqlSetup = false;
        }

        System.out.println(Utils.colorizer("[ItemTracker] INFO : dbconfig.yml loaded"));

        // Save failures are printed and ignored, so the in-memory defaults still apply for this
        // run.
        try {
            log.save(logFile);
            database.save(databaseFile);
            config.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void registerCommands() {
        // getCommand returns the command declared in the plugin descriptor; one Commands instance
        // handles every invocation.
        getCommand(Options.COMMAND).setExecutor(new Commands());
    }

    private void registerListeners() {

        getServer().getPluginManager().registerEvents(new MainListener(), this);
        getServer().getPluginManager().registerEvents(new ChatListener(), this);
        getServer().getPluginManager().registerEvents(new InteractListener(), this);

    }

    public MainController getTrController() {
        return trController;
    }

    public static ItemTracker getInstance() {
        return instance;
    }

    public File getLogFile() {
        return logFile;
    }

    public void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    public FileConfiguration getLog() {
        return log;
    }

    public void setLog(FileConfiguration log) {
        this.log = log;
    }

    public File getDatabaseFile() {
        return databaseFile;
    }

    public void setDatabaseFile(File databaseFile) {
        this.databaseFile = databaseFile;
    }

    public FileConfiguration getDatabaseCfg() {
        return database;
    }

    public void setDatabase(FileConfiguration database) {
        this.database = database;
    }

    public MySQLManager getMysqlManager() {
        return this.mysqlManager;
    }

    public ItemManager getItemManager() {
        return this.itemManager;
    }

}
