/*
 * Holds one tracked item's fields in memory. Id, material and command are fixed when it is built,
 * while name, lore and lastData can be replaced through the setters.
 */
package eu.dradavel.itemtracker.object;

import java.util.List;

import org.bukkit.Material;

/**
 * One row of the tracking table, as ItemManager keeps it in memory.
 */
public class TrackedItem {
	
	private final int id;
	private final Material material;
	private String name;
	private List<String> lore;
	private final String command;
	private String lastData;
	
	/**
	 * The lore list is stored as passed, without a copy, and getLore hands back that same list, so
	 * changes through either reference change this item.
	 */
	public TrackedItem(int id, Material material, String name, List<String> lore, String command, String lastData) {
		this.id = id;
		this.material = material;
		this.name = name;
		this.lore = lore;
		this.command = command;
		this.lastData = lastData;
	}

	public int getId() {
		return id;
	}

	public Material getMaterial() {
		return material;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getLore() {
		return lore;
	}

	public void setLore(List<String> lore) {
		this.lore = lore;
	}

	public String getCommand() {
		return command;
	}

	public String getLastData() {
		return lastData;
	}

	public void setLastData(String lastData) {
		this.lastData = lastData;
	}

}
