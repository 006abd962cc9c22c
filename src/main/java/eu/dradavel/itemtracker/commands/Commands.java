/*
 * Handles the plugin's single admin command for players. It checks the sender type and the
 * its.admin permission, then picks a subcommand from the first argument and the argument count.
 * Any multi-word text is rebuilt, and the call is forwarded to the MainController fetched through
 * the plugin instance. Most controller calls are wrapped so their exceptions go to Utils.catchEx
 * instead of out of onCommand. Every path returns true except a mismatched command name, so Bukkit
 * never prints the usage message for a bad or incomplete subcommand.
 */
package eu.dradavel.itemtracker.commands;

import eu.dradavel.itemtracker.ItemTracker;
import eu.dradavel.itemtracker.utils.Options;
import eu.dradavel.itemtracker.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

    /**
     * Taken from the static plugin instance at construction, so this executor must be created
     * after ItemTracker.onEnable has set that instance.
     */
    private ItemTracker plugin;

    public Commands() {
        
        this.plugin = ItemTracker.getInstance();
    
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Returning false here lets Bukkit treat the command as unhandled; all other paths return
        // true.
        if (!cmd.getName().equalsIgnoreCase(Options.COMMAND)) {
            return false;
        }
        
        // Console and command-block senders get no reply and nothing runs.
        if(!(sender instanceof Player)) return true;

        Player player = (Player) sender;

        if (!player.hasPermission("its.admin")) {
            player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have enough permissions"));
            return true;
        }

        // Dispatch is by argument count first, then by subcommand name compared
        // case-insensitively. The same name can mean different things at different counts, such as
        // remove with or without a number.
        if (args.length == 1) {
            if (args[0].equalsIgnoreCase(Options.COMMAND_TRACK)) {

                try {
                    // With no text given, track is called with a fixed default message.
                    plugin.getTrController().track(player, "say hello");
                } catch (Exception ex) {
                    Utils.catchEx(ex);
                }

                return true;
            } else if (args[0].equalsIgnoreCase(Options.COMMAND_REMOVE)) {
                try {
                    plugin.getTrController().removeTrack(player);
                } catch (Exception ex) {
                    Utils.catchEx(ex);
                }

                return true;
            }
        }

        if (args.length == 2) {
            if (args[0].equalsIgnoreCase(Options.COMMAND_TRACK)) {

                // With exactly two arguments this loop runs once, so the text is just args[1].
                String toSend = "";

                for (int i = 1; i < args.length; i++) {
                    if (i == 1) {
                        toSend = args[i];
                    } else {
                        toSend = toSend + " " + args[i];
                    }
                }

                try {
                    plugin.getTrController().track(player, toSend);
                } catch (Exception ex) {
                    Utils.catchEx(ex);
                }

                return true;
            } else if (args[0].equalsIgnoreCase(Options.COMMAND_REM_LORE)) {

                // A non-numeric index is ignored silently: nothing runs and no message is sent.
                if (Utils.isInteger(args[1])) {
                    try {
                        plugin.getTrController().removeLore(player, Integer.parseInt(args[1]));
                    } catch (Exception ex) {
                        Utils.catchEx(ex);
                    }
                }

                return true;
            } else if (args[0].equalsIgnoreCase(Options.COMMAND_REMOVE)) {

                if (Utils.isInteger(args[1])) {
                    try {
                        plugin.getTrController().removeTrack(player, Integer.parseInt(args[1]));
                    } catch (Exception ex) {
                        Utils.catchEx(ex);
                    }
                }

                return true;
            } else if (args[0].equalsIgnoreCase(Options.COMMAND_ADD_LORE)) {

                try {
                    // With two arguments the single word is passed straight through; longer lore
                    // is joined in the three-or-more branch below.
                    plugin.getTrController().addLore(player, args[1]);
                } catch (Exception ex) {
                    Utils.catchEx(ex);
                }

                return true;
            } else if (args[0].equalsIgnoreCase(Options.COMMAND_RENAME)) {
                try {
                    plugin.getTrController().renameItem(player, args[1]);
                } catch (Exception ex) {
                    Utils.catchEx(ex);
                }
                return true;
            } else if (args[0].equalsIgnoreCase(Options.COMMAND_GENERATE)) {

                if (Utils.isInteger(args[1])) {
                    try {
                        this.plugin.getTrController().generateItem(player, Integer.parseInt(args[1]));
                    } catch (Exception ex) {
                        Utils.catchEx(ex);
                    }
                }
                return true;
            } else if (args[0].equalsIgnoreCase(Options.COMMAND_LASTDATA)) {

                if (Utils.isInteger(args[1])) {
                    // Unlike the other branches this call is not wrapped, so an exception from it
                    // propagates out of onCommand.
                    this.plugin.getTrController().getLastData(player, Integer.parseInt(args[1]));
                }
                return true;
            }
        }

        // From three arguments on, text-taking subcommands join everything after the subcommand
        // with single spaces. For example, args {sub, "Hello", "big", "world"} gives "Hello big
        // world".
        if (args.length >= 3) {

            if (args[0].equalsIgnoreCase(Options.COMMAND_TRACK)) {

                String toSend = "";

                for (int i = 1; i < args.length; i++) {
                    if (i == 1) {
                        toSend = args[i];
                    } else {
                        toSend = toSend + " " + args[i];
                    }
                }

                try {
                    plugin.getTrController().track(player, toSend);
                } catch (Exception ex) {
                    Utils.catchEx(ex);
                }

                return true;
            } else if (args[0].equalsIgnoreCase(Options.COMMAND_ADD_LORE)) {

                String toSend = "";

                for (int i = 1; i < args.length; i++) {
                    if (i == 1) {
                        toSend = args[i];
                    } else {
                        toSend = toSend + " " + args[i];
                    }
                }

                try {
                    plugin.getTrController().addLore(player, toSend);
                } catch (Exception ex) {
                    Utils.catchEx(ex);
                }

                return true;
            } else if (args[0].equalsIgnoreCase(Options.COMMAND_SET_LORE)) {

                // Row defaults to 1 when args[1] is not a number, but the text still starts at
                // args[2]. For example, {set-lore, "3", "Red", "sword"} sets row 3 to "Red sword",
                // while {set-lore, "x", "Red"} sets row 1 to "Red".
                int row = 1;

                if (Utils.isInteger(args[1])) {

                    row = Integer.parseInt(args[1]);

                }

                String toSend = "";

                for (int i = 2; i < args.length; i++) {
                    if (i == 2) {
                        toSend = args[i];
                    } else {
                        toSend = toSend + " " + args[i];
                    }
                }

                try {
                    plugin.getTrController().setLore(player, toSend, row);
                } catch (Exception ex) {
                    Utils.catchEx(ex);
                }

                return true;
            } else if (args[0].equalsIgnoreCase(Options.COMMAND_RENAME)) {
                String toSend = "";

                for (int i = 1; i < args.length; i++) {
                    if (i == 1) {
                        toSend = args[i];
                    } else {
                        toSend = toSend + " " + args[i];
                    }
                }

                try {
                    plugin.getTrController().renameItem(player, toSend);
                } catch (Exception ex) {
                    Utils.catchEx(ex);
                }

                return true;
            } else {
                return true;
            }

        } else {

            if (args.length > 0 && args[0].equalsIgnoreCase(Options.COMMAND_TRACK)) {

                String toSend = "";

                for (int i = 1; i < args.length; i++) {
                    if (i == 1) {
                        toSend = args[i];
                    } else {
                        toSend = toSend + " " + args[i];
                    }
                }

                try {
                    plugin.getTrController().track(player, toSend);
                } catch (Exception ex) {
                    Utils.catchEx(ex);
                }

                return true;
            }

            // Zero arguments, and one- or two-argument subcommands not matched above, end here
            // with no reply.
            return true;
        }

    }

}
