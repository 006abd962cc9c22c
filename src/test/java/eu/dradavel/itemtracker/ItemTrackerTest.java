/*
 * Tests the whole plug-in from end to end. Before each test, it drops the itrack table, writes
 * dbconfig.yml into a temporary plug-ins folder and starts a Console that loads the plug-in with
 * player Steve. Tests type console lines through run, which captures what is printed, and then
 * check that output, the held item's meta, log.yml and the table rows read back over JDBC. track
 * holds an item, tracks it and returns the id that the controller reads from the item. Tests that
 * need another configuration restart with startWith on the same folder.
 */
package eu.dradavel.itemtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import console.Console;
import eu.dradavel.itemtracker.controller.MainController;
import eu.dradavel.itemtracker.object.Activation;
import eu.dradavel.itemtracker.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the plug-in as the stand-in server loads it, against the MariaDB of db.sh, and acts as
 * players through the console.
 */
public class ItemTrackerTest {

    /**
     * Uses the same credentials as connect(). The port is quoted so that YAML reads it as a
     * string, and one test swaps '3306' for '1'.
     */
    private static final String DB_CONFIG = "host: 127.0.0.1\nport: '3306'\ndatabase: itemtracker\nuser: itemtracker\npassword: itemtracker\n";
    /**
     * This text starts the first lore line that tracking writes, with the id right after it, as in
     * ID_PREFIX + 42.
     */
    private static final String ID_PREFIX = "\u00a79ID: ";

    /**
     * JUnit makes a new empty folder for each test and deletes it afterwards, so files from one
     * test do not reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Console console;
    private Player steve;

    @Before
    public void start() throws Exception {
        // The first test checks that no row 1 exists, and that query only works if the plug-in
        // recreated the table on start.
        sql("DROP TABLE IF EXISTS itrack");
        console = startWith(DB_CONFIG);
        // The Console joins Steve before loading the plug-in, so the player already exists here.
        steve = Bukkit.getServer().getPlayer("Steve");
    }

    /**
     * A null dbConfig writes no dbconfig.yml, so the plug-in sees a first start. Calling this
     * again reloads the plug-in against the files already in the folder.
     */
    private Console startWith(String dbConfig) throws Exception {
        File data = new File(folder.getRoot(), "ItemTracker");
        data.mkdirs();
        if (dbConfig != null) {
            Files.write(new File(data, "dbconfig.yml").toPath(), dbConfig.getBytes(StandardCharsets.UTF_8));
        }
        return new Console(folder.getRoot(), "Steve");
    }

    private interface Action {
        void act() throws Exception;
    }

    /**
     * What the action printed.
     */
    private static String printed(Action action) throws Exception {
        // System.out is swapped for a buffer while the action runs and put back in finally, so
        // output goes to the real stream again even if the action throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.act();
        } finally {
            System.setOut(out);
        }
        // This decodes with the default charset, which is the one the PrintStream above used to
        // encode.
        return new String(printed.toByteArray());
    }

    /**
     * Acts the lines on the console and gives back what it printed.
     */
    private String run(String... lines) throws Exception {
        // Every line goes to the same console, so a 'join' or 'as' line changes the acting player
        // for the lines after it and for later run calls.
        return printed(() -> {
            for (String line : lines) {
                console.line(line);
            }
        });
    }

    private int track(String material, String command) throws Exception {
        run("hold " + material, "/its track " + command);
        // The id is read from the item the way the plug-in reads it, so an item that failed to be
        // tracked gives 0.
        return ItemTracker.getInstance().getTrController().getId(steve.getItemInHand());
    }

    private ItemMeta held() {
        return steve.getItemInHand().getItemMeta();
    }

    private String log() throws IOException {
        // log.yml is read in full each time, so a check sees every entry written since the plug-in
        // started.
        return new String(Files.readAllBytes(new File(folder.getRoot(), "ItemTracker/log.yml").toPath()), StandardCharsets.UTF_8);
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/itemtracker", "itemtracker", "itemtracker");
    }

    private static void sql(String update) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate(update);
        }
    }

    /**
     * The column of the row with this id, or null when there is no such row.
     */
    private static String column(int id, String column) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement();
                ResultSet result = statement.executeQuery("SELECT " + column + " FROM itrack WHERE id = '" + id + "'")) {
            // No row, for example after /its remove, gives null.
            return result.next() ? result.getString(1) : null;
        }
    }

    // Job 1
    @Test
    public void startWritesTheFilesCreatesTheTableAndRegistersTheCommand() throws Exception {
        File data = new File(folder.getRoot(), "ItemTracker");
        assertTrue(new String(Files.readAllBytes(new File(data, "config.yml").toPath())).contains("enableChatFormat: true"));
        assertTrue(new File(data, "log.yml").isFile());
        assertTrue(ItemTracker.getInstance().isEnabled());
        assertNull(column(1, "id"));
        // The server prints '/its' only for a command it cannot run, so this reply shows that the
        // command is registered and the plug-in is enabled.
        assertFalse(run("/its").contains("/its"));
        int id = track("stone", "");
        // Restarting on the same folder and table shows that the tracked item's lastData is still
        // there for the new plug-in instance.
        console = startWith(DB_CONFIG);
        assertTrue(run("/its lastData " + id).contains("ACTION: ITEM_CREATED"));
    }

    @Test
    public void firstStartWritesPlaceholdersAndLeavesMySqlOff() throws Exception {
        // Deleting and recreating the folder removes what start wrote, so this start finds no
        // dbconfig.yml.
        folder.delete();
        folder.create();
        console = startWith(null);
        String written = new String(Files.readAllBytes(new File(folder.getRoot(), "ItemTracker/dbconfig.yml").toPath()));
        for (String key : new String[] {"host:", "port:", "database:", "user:", "password:"}) {
            assertTrue(key, written.contains(key));
        }
        // With only the placeholders it wrote, the plug-in makes no MySQL manager.
        assertNull(ItemTracker.getInstance().getMysqlManager());
    }

    @Test
    public void unreachableDatabaseDisablesThePlugin() throws Exception {
        folder.delete();
        folder.create();
        // Port 1 is expected to refuse the connection, so the start fails, prints code 02 and
        // leaves the plug-in disabled.
        assertTrue(printed(() -> console = startWith(DB_CONFIG.replace("'3306'", "'1'"))).contains("FATAL ERROR CODE 02"));
        assertFalse(ItemTracker.getInstance().isEnabled());
    }

    // Job 2
    @Test
    public void trackTagsTheItemAndStoresIt() throws Exception {
        String reply = run("hold diamond_sword", "/its track give %player% diamond 1");
        List<String> lore = held().getLore();
        // The id is the number after ID_PREFIX on the first lore line, so '§9ID: 7' gives 7.
        int id = Integer.parseInt(lore.get(0).substring(ID_PREFIX.length()));
        assertTrue(lore.get(0).startsWith(ID_PREFIX));
        assertTrue(reply.contains("tracked with ID: " + id));
        // Tracking marks the item with Lure and hides enchantments from its tooltip.
        assertTrue(held().getEnchants().containsKey(Enchantment.LURE));
        assertTrue(held().getItemFlags().contains(ItemFlag.HIDE_ENCHANTS));
        assertEquals("give %player% diamond 1", column(id, "command"));
        assertEquals("DIAMOND_SWORD", column(id, "material"));
        assertTrue(column(id, "lastData").endsWith("ACTION: ITEM_CREATED"));
        // An item with no display name is logged as 'Name: null&r'.
        assertTrue(log().contains("ID: " + id + " | Name: null&r | Material: DIAMOND_SWORD | Player: Steve | ACTION: ITEM_CREATED"));
    }

    @Test
    public void trackRefusesEmptyHandsStacksAndTrackedItems() throws Exception {
        // 'hold' with no material empties the hand.
        assertTrue(run("hold", "/its track").contains("You don't have any item in your hand"));
        assertTrue(run("hold stone 2", "/its track").contains("You can track items with amount of one"));
        // A refused stack of two gets no lore.
        assertNull(held().getLore());
        int id = track("stone", "");
        // Tracking a second time leaves the single ID line and the id unchanged.
        assertTrue(run("/its track").contains("This item is already tracked"));
        assertEquals(1, held().getLore().size());
        assertEquals(id, ItemTracker.getInstance().getTrController().getId(steve.getItemInHand()));
    }

    // Job 3
    @Test
    public void removeUntracksTheHeldItem() throws Exception {
        int id = track("bow", "give %player% arrow 1");
        // The expiry Long.MAX_VALUE keeps this activation pending, so the later check shows that
        // remove itself dropped it.
        ItemTracker.getInstance().getTrController().addActivation(new Activation(id, "give %player% arrow 1", 0, Long.MAX_VALUE));
        assertTrue(run("/its remove").contains("successfully remove"));
        assertNull(column(id, "id"));
        assertNull(ItemTracker.getInstance().getTrController().getActivation(id));
        // Removing also strips the ID lore, the enchantment and the flag from the held item.
        assertNull(held().getLore());
        assertTrue(held().getEnchants().isEmpty());
        assertTrue(held().getItemFlags().isEmpty());
        // The item no longer carries an id, so a second remove finds nothing.
        assertTrue(run("/its remove").contains("This item is not in database"));
    }

    // Job 4
    @Test
    public void removeByIdDropsTheRecordOnly() throws Exception {
        int id = track("bow", "");
        // The hand was emptied first, so this removes only the database row by its id.
        assertTrue(run("hold", "/its remove " + id).contains("successfully remove"));
        assertNull(column(id, "id"));
        assertTrue(run("/its remove " + id).contains("This item is not in database"));
    }

    // Job 5
    @Test
    public void renameSetsTheNameAndLogsBothNames() throws Exception {
        int id = track("iron_sword", "");
        // & codes become § on the item, while the name column keeps the & form.
        run("/its renameItem &6Old Blade");
        assertEquals("\u00a76Old Blade", held().getDisplayName());
        assertEquals("&6Old Blade", column(id, "name"));
        // Renaming logs two entries: the old name, then the new one.
        assertTrue(log().contains("Name: null&r | Material: IRON_SWORD | Player: Steve | ACTION: ITEM_RENAMED_OLD"));
        assertTrue(log().contains("Name: \u00a76Old Blade&r | Material: IRON_SWORD | Player: Steve | ACTION: ITEM_RENAMED_NEW"));
        assertTrue(run("hold", "/its renameItem x").contains("You don't have any item in your hand"));
    }

    // Job 6
    @Test
    public void addLoreAppendsAndRefusesTheIdPrefix() throws Exception {
        int id = track("stick", "");
        run("/its addLore &7A fine stick");
        // New lines go after the ID line and are colorized.
        assertEquals(Arrays.asList(ID_PREFIX + id, "\u00a77A fine stick"), held().getLore());
        // The lore column holds the lines joined by newlines, as Utils.serialize does.
        assertEquals(ID_PREFIX + id + "\n\u00a77A fine stick", column(id, "lore"));
        assertTrue(column(id, "lastData").endsWith("ACTION: LORE_CHANGED"));
        // A line that starts like an ID line is refused even on an untracked item, which then
        // still has no lore.
        assertTrue(run("hold paper", "/its addLore &9ID: 5").contains("use the /its track instead"));
        assertNull(held().getLore());
    }

    // Job 7
    @Test
    public void remLoreRemovesTheRowAndKeepsTheIdLine() throws Exception {
        int id = track("stick", "");
        // Row 0 is the first line after the ID line, so remLore 0 removes 'one'.
        run("/its addLore one", "/its addLore two", "/its remLore 0");
        assertEquals(Arrays.asList(ID_PREFIX + id, "two"), held().getLore());
        assertEquals(ID_PREFIX + id + "\ntwo", column(id, "lore"));
        // Only row 0 is left after the ID line, so row 2 is refused.
        assertTrue(run("/its remLore 2").contains("This row doesn't exist"));
        // On an untracked item row 0 is the first lore line, so removing the only line leaves the
        // item with no lore.
        run("hold paper", "/its addLore one", "/its remLore 0");
        assertNull(held().getLore());
    }

    // Job 8
    @Test
    public void setLoreReplacesTheRowAndKeepsTheIdLine() throws Exception {
        int id = track("stick", "");
        // setLore 0 replaces the first line after the ID line.
        run("/its addLore one", "/its setLore 0 &cnew one");
        assertEquals(Arrays.asList(ID_PREFIX + id, "\u00a7cnew one"), held().getLore());
        assertEquals(ID_PREFIX + id + "\n\u00a7cnew one", column(id, "lore"));
        assertTrue(run("/its setLore 2 x y").contains("This row doesn't exist"));
        // When the first word is not a number, row 0 is still replaced, here with the words after
        // it.
        run("/its setLore x red stick");
        assertEquals(Arrays.asList(ID_PREFIX + id, "red stick"), held().getLore());
        // Row 1 does not exist here, but the ID-prefix refusal answers first.
        assertTrue(run("/its setLore 1 &9ID: 7").contains("use the /its track instead"));
    }

    // Job 9
    @Test
    public void generateRebuildsTheStoredItem() throws Exception {
        int id = track("diamond_sword", "");
        run("/its renameItem &bCopy", "/its addLore shiny");
        // Generate needs an empty hand, and Steve is still holding the tracked sword.
        assertTrue(run("/its generate " + id).contains("You need to have an empty hand"));
        // The copy is rebuilt from the stored row: material, name, lore with the ID line, and the
        // Lure mark.
        assertTrue(run("hold", "/its generate " + id).contains("has been generated"));
        ItemStack copy = steve.getItemInHand();
        assertEquals(Material.DIAMOND_SWORD, copy.getType());
        assertEquals("\u00a7bCopy", copy.getItemMeta().getDisplayName());
        assertEquals(Arrays.asList(ID_PREFIX + id, "shiny"), copy.getItemMeta().getLore());
        assertTrue(copy.getItemMeta().getEnchants().containsKey(Enchantment.LURE));
        assertTrue(log().contains("ACTION: ITEM_GENERATED"));
        assertTrue(run("hold", "/its generate 1").contains("This item is not in database"));
    }

    // Job 10
    @Test
    public void lastDataShowsTheLastEntry() throws Exception {
        int id = track("apple", "");
        String reply = run("/its lastData " + id);
        // The reply ends with one log entry: a bracketed yyyy/MM/dd HH:mm:ss timestamp, then the
        // id, and the fields up to the creating action.
        assertTrue(reply, reply.matches("(?s).*\\[\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\]: ID: " + id + " \\| .*ACTION: ITEM_CREATED\\s*"));
        assertTrue(run("/its lastData 1").contains("This item is not in database"));
    }

    // Job 11
    @Test
    public void playersWithoutAdminAreRefused() throws Exception {
        // Alex joins with no permissions and becomes the acting player, so the track command is
        // refused and his item gets no lore.
        String reply = run("join Alex", "hold stone", "/its track");
        assertTrue(reply.contains("[Alex] \u00a7b\u00a7l[\u00a7f\u00a7lItemTracker\u00a7b\u00a7l] \u00a7cYou don't have enough permissions"));
        assertNull(Bukkit.getServer().getPlayer("Alex").getItemInHand().getItemMeta().getLore());
    }

    // Job 12
    @Test
    public void chatShowsTheHeldItemWithHover() throws Exception {
        int id = track("diamond", "");
        // 'as Steve' makes Steve the acting player again, so his chat line reaches both online
        // players.
        String reply = run("/its renameItem &aGem", "join Alex", "as Steve", "chat look at %item%!");
        // %item% is replaced by the held item's name, and the hover shows that name and the lore
        // joined by a newline.
        assertTrue(reply, reply.contains("[Alex] \u00a7f\u00a7f<Steve> look at \u00a7aGem\u00a7f! {hover: \u00a7aGem\n" + ID_PREFIX + id + "}"));
        assertTrue(reply.contains("[Steve] \u00a7f\u00a7f<Steve> look at"));
        // The plug-in cancels the original chat event and sends the formatted line to each player
        // itself.
        assertTrue(reply.contains("AsyncPlayerChatEvent cancelled"));
        // A message without %item% goes out through the server's plain format.
        assertTrue(run("chat plain").contains("[Steve] <Steve> plain"));
    }

    @Test
    public void chatFormatCanBeTurnedOff() throws Exception {
        // This overwrites the config written at start and restarts, so the plug-in reads the new
        // setting.
        Files.write(new File(folder.getRoot(), "ItemTracker/config.yml").toPath(), "enableChatFormat: false\n".getBytes());
        console = startWith(DB_CONFIG);
        steve = Bukkit.getServer().getPlayer("Steve");
        assertTrue(run("hold diamond", "chat look at %item%").contains("[Steve] <Steve> look at %item%"));
    }

    // Job 13
    @Test
    public void secondUseRunsTheCommandAndConsumesTheItem() throws Exception {
        int id = track("nether_star", "give %player% diamond 1");
        // The first use arms an activation. The second use, before it expires, runs the command as
        // the console with %player% replaced, consumes the item and deletes both the row and the
        // activation.
        assertTrue(run("use").contains("Click again to activate"));
        String reply = run("use");
        assertTrue(reply.contains("Successfully activated!"));
        assertTrue(reply.contains("[console] /give Steve diamond 1"));
        assertEquals(Material.AIR, steve.getItemInHand().getType());
        assertNull(column(id, "id"));
        assertNull(ItemTracker.getInstance().getTrController().getActivation(id));
    }

    @Test
    public void activationNeedsPermissionAndTime() throws Exception {
        MainController controller = ItemTracker.getInstance().getTrController();
        int id = track("nether_star", "give %player% diamond 1");
        // An expiry of 1 is long past, so the next use reports an expired session and drops the
        // activation but keeps the row.
        controller.addActivation(new Activation(id, "give %player% diamond 1", 0, 1));
        assertTrue(run("use").contains("Session expired! Try it again"));
        assertNull(controller.getActivation(id));
        assertEquals(Integer.toString(id), column(id, "id"));

        ItemStack star = steve.getItemInHand();
        run("join Alex its.admin");
        Bukkit.getServer().getPlayer("Alex").setItemInHand(star);
        // Alex has only its.admin, and two uses neither activate nor run the command, so
        // activating needs more than that permission.
        String reply = run("use", "use");
        assertFalse(reply.contains("Successfully activated!"));
        assertFalse(reply.contains("/give"));
        assertEquals(star, Bukkit.getServer().getPlayer("Alex").getItemInHand());
    }

    @Test
    public void sayHelloItemsAreNeverArmed() throws Exception {
        int id = track("paper", "");
        // An empty command argument is stored as 'say hello'.
        assertEquals("say hello", column(id, "command"));
        // Using an item whose command is 'say hello' prints nothing, not even the arming prompt.
        assertEquals("", run("use", "use"));
    }

    // Job 14
    @Test
    public void movesOfATrackedItemAreLogged() throws Exception {
        int id = track("bow", "");
        // Each pair is a console line and the text its log entry must end with; X, Y and Z come
        // from the console's fixed position (12, 64, -3).
        String[][] moves = {{"drop", "X: 12.0 | Y: 64.0 | Z: -3.0 | ACTION: ITEM_DROPPED"}, {"pickup", "ACTION: ITEM_PICKED"},
                {"break", "ACTION: ITEM_BREAK"}, {"click", "ACTION: ITEM_CLICKED"}, {"drag", "ACTION: ITEM_DRAG"},
                {"move", "Initiator: HOPPER | Destination: CHEST | X: 12.0 | Y: 64.0 | Z: -3.0 | InventoryType: CHEST | ACTION: ITEM_TRANSFER"}};
        for (String[] move : moves) {
            // Each move starts from a stack of 3, and the final amount of 1 shows the moves put
            // the stack back to one.
            steve.getItemInHand().setAmount(3);
            run(move[0]);
            assertTrue(move[0], log().contains(move[1]));
            // lastData holds the latest entry, so it must end with this move's text.
            assertTrue(move[0], column(id, "lastData").endsWith(move[1]));
        }
        assertEquals(1, steve.getItemInHand().getAmount());
    }

    // Job 15
    @Test
    public void staleCopiesAreDestroyed() throws Exception {
        int id = track("bow", "");
        // The row is gone but Steve's bow keeps its ID lore, so it is a copy with no record.
        run("/its remove " + id);
        String reply = run("drop", "pickup", "click");
        assertTrue(reply.contains("PlayerDropItemEvent cancelled"));
        assertTrue(reply.contains("PlayerPickupItemEvent cancelled"));
        assertTrue(reply.contains("InventoryClickEvent cancelled"));
        // Of drop, pickup and click on that copy, two report the item as removed, and the hand
        // stack ends at amount 0.
        assertEquals(2, reply.split("item removed: BOW").length - 1);
        assertEquals(0, steve.getItemInHand().getAmount());
        // Using the emptied hand is also cancelled and leaves air in it.
        assertTrue(run("use").contains("PlayerInteractEvent cancelled"));
        assertEquals(Material.AIR, steve.getItemInHand().getType());
        // A plain bow carries no ID, so none of these actions prints or logs anything.
        assertEquals("", run("hold bow", "use", "drop", "pickup", "click", "drag", "move", "break"));
        assertFalse(log().contains("ITEM_DROPPED"));
    }

    @Test
    public void getIdReadsOnlyAPrefixedNumberInTheFirstLine() throws Exception {
        MainController controller = ItemTracker.getInstance().getTrController();
        ItemStack item = new ItemStack(Material.STONE);
        // getId gives 0 for a plain item, for air, for an ID line that is not first and for a
        // non-numeric id; '§9ID: 42' as the first line gives 42.
        assertEquals(0, controller.getId(item));
        assertEquals(0, controller.getId(new ItemStack(Material.AIR)));
        ItemMeta meta = item.getItemMeta();
        meta.setLore(Arrays.asList("plain", ID_PREFIX + "5"));
        item.setItemMeta(meta);
        assertEquals(0, controller.getId(item));
        meta.setLore(Arrays.asList(ID_PREFIX + "five"));
        item.setItemMeta(meta);
        assertEquals(0, controller.getId(item));
        meta.setLore(Arrays.asList(ID_PREFIX + "42"));
        item.setItemMeta(meta);
        assertEquals(42, controller.getId(item));
    }

    @Test
    public void loreSurvivesTheDatabaseColumn() {
        // Lines with spaces, § and & must come back unchanged through serialize and deserialize.
        for (List<String> lore : Arrays.asList(Arrays.asList("one line"), Arrays.asList(ID_PREFIX + "3", " spaced  words ", "\u00a7cred & more"))) {
            assertEquals(lore, Utils.deserialize(Utils.serialize(lore)));
        }
    }
}
