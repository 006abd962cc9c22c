/*
 * Static helpers: colour-code translation, integer checks, inclusive random numbers, joining lore
 * into one string and splitting it back, error printing, and chat to a player, either plain or
 * with hover text.
 */
package eu.dradavel.itemtracker.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class Utils {
	
	/**
	 * Lore lines are joined with this, so one list fits in one column.
	 */
	private static final String LORE_SEPARATOR = "\n";
	
	public static String colorizer(String text) {
		// Turns each & that comes before a colour or format code into §, so &6Old becomes §6Old;
		// an & before any other character stays as it is.
		return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
	}
	
	public static boolean isInteger(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}
	
	/**
	 * Both bounds are included.
	 */
	public static int randomInt(int min, int max) {
		// nextInt leaves out its upper bound, so randomInt(1, 3) calls nextInt(1, 4) and gives 1,
		// 2 or 3.
		return ThreadLocalRandom.current().nextInt(min, max + 1);
	}
	
	public static String serialize(List<String> lore) {
		return String.join(LORE_SEPARATOR, lore);
	}
	
	public static List<String> deserialize(String text) {
		// The -1 limit keeps trailing empty lines, so they survive a round trip; a lore line that
		// itself holds a newline comes back as two lines.
		return new ArrayList<>(Arrays.asList(text.split(LORE_SEPARATOR, -1)));
	}
	
	public static void catchEx(Exception ex) {
		System.out.println("[ItemTracker] ERROR : " + ex);
		ex.printStackTrace();
	}
	
	public static void sendNiceMessage(Player player, String message) {
		player.sendMessage(colorizer("&b&l[&f&lItemTracker&b&l] " + message));
	}
	
	public static void sendHover(Player player, String message, String hover) {
		// The message is read for § codes as given, but the hover text is colorized first, so &
		// codes work only in the hover.
		TextComponent text = new TextComponent(TextComponent.fromLegacyText(message));
		text.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(colorizer(hover))));
		player.spigot().sendMessage(text);
	}

}
