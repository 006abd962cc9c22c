/*
 * Keeps an in-memory list of tracked items loaded from one MySQL table, and copies each change to
 * that table. The constructor reads every row into the list. Lookups then scan only the list,
 * while the setters, newItem and removeItem change the list and run one SQL statement each. Each
 * database call opens the connection through the plugin's MySQL manager and closes it afterwards,
 * so no connection is held between calls. Lore is a List in memory and one string in the column,
 * converted with Utils.serialize and Utils.deserialize.
 */
package eu.dradavel.itemtracker.object;

import eu.dradavel.itemtracker.ItemTracker;
import eu.dradavel.itemtracker.utils.Options;
import eu.dradavel.itemtracker.utils.Utils;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.xml.sax.SAXException;

public class ItemManager {
	
	/**
	 * A copy-on-write list iterates over a snapshot, so removeItem can remove entries while it
	 * iterates without a ConcurrentModificationException.
	 */
	private List<TrackedItem>items = new CopyOnWriteArrayList<>();
	private ItemTracker plugin = ItemTracker.getInstance();
	
	public ItemManager() throws SQLException, ClassNotFoundException, SAXException, ParserConfigurationException, IOException, XPathExpressionException {
		
		// The connection must be open before the query runs, and it is closed only after all rows
		// are read.
		plugin.getMysqlManager().getDb().openConnection();
		
		Statement statement = plugin.getMysqlManager().getDb().getConnection().createStatement();
		ResultSet result = statement.executeQuery("SELECT * FROM `"+Options.DB_TABLE_NAME+"`;");
		
		
		
		while(result.next()) {
			
			//Deserialize lore
			// Lore is stored as one string made by Utils.serialize and is split back here.
			List<String> lore = Utils.deserialize(result.getString(Options.DB_COLLUMN_LORE));
			
			
			// The id column is read as text and parsed, so a non-numeric value throws
			// NumberFormatException. Material.getMaterial returns null for a material name it does
			// not know.
			TrackedItem item = new TrackedItem(
					Integer.parseInt(result.getString(Options.DB_COLLUMN_ID)), 
					Material.getMaterial(result.getString(Options.DB_COLLUMN_MATERIAL)), 
					result.getString(Options.DB_COLLUMN_NAME), 
					lore,
					result.getString(Options.DB_COLLUMN_COMMAND),
					result.getString(Options.DB_COLLUMN_LASTDATA));
			
			this.items.add(item);
		}
		
		plugin.getMysqlManager().getDb().closeConnection();
		
	}
	
	
	public boolean isRegistered(int id) {
		if(getItemById(id) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * This is a linear scan that returns the first item with this id, or null. isRegistered and
	 * getUniqueId rely on that null.
	 */
	public TrackedItem getItemById(int id) {
		for(TrackedItem item : this.items) {
			if(item.getId() == id) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Names are matched ignoring case, so "Sword" and "sword" both match. When nothing matches,
	 * the result is an empty list, never null.
	 */
	public ArrayList<TrackedItem>getItemsByName(String name) {
		ArrayList<TrackedItem>itemsToRet = new ArrayList<>();
		
		for(TrackedItem item : this.items) {
			if(item.getName().equalsIgnoreCase(name)) {
				itemsToRet.add(item);
			}
		}
	
		return itemsToRet;
	}
	
	
	/**
	 * The id must be registered, because getItemById returns null otherwise and the call throws
	 * before the database is touched. The in-memory item changes before the UPDATE runs.
	 */
	public void setName(int id, String name) throws SQLException, ClassNotFoundException {
		
		getItemById(id).setName(name);
		
		plugin.getMysqlManager().getDb().openConnection();
	
		PreparedStatement statement =
				plugin.getMysqlManager().getDb().getConnection().prepareStatement(
						"UPDATE `"+Options.DB_TABLE_NAME+"` SET "
								+ Options.DB_COLLUMN_NAME+" = ? WHERE "+Options.DB_COLLUMN_ID+" = ?;"
						);
		
		statement.setString(1, name);
		statement.setString(2, Integer.toString(id));
		
		statement.execute();
		
		plugin.getMysqlManager().getDb().closeConnection();
	}
	
	

	public void setLore(int id, List<String> lore) throws SQLException, ClassNotFoundException {
		getItemById(id).setLore(lore);
		
		plugin.getMysqlManager().getDb().openConnection();
		
		PreparedStatement statement =
				plugin.getMysqlManager().getDb().getConnection().prepareStatement(
						"UPDATE `"+Options.DB_TABLE_NAME+"` SET "
								+ Options.DB_COLLUMN_LORE+" = ? WHERE "+Options.DB_COLLUMN_ID+" = ?;"
						);
		
		// The column holds the serialized form, which the constructor deserializes again on load.
		statement.setString(1, Utils.serialize(lore));
		statement.setString(2, Integer.toString(id));
		
		statement.execute();
		
		plugin.getMysqlManager().getDb().closeConnection();
	}
	
	
	public void setLastData(int id, String data) throws SQLException, ClassNotFoundException {
		getItemById(id).setLastData(data);
		
		plugin.getMysqlManager().getDb().openConnection();
		
		PreparedStatement statement =
				plugin.getMysqlManager().getDb().getConnection().prepareStatement(
						"UPDATE `"+Options.DB_TABLE_NAME+"` SET "
								+ Options.DB_COLLUMN_LASTDATA+" = ? WHERE "+Options.DB_COLLUMN_ID+" = ?;"
						);
		
		statement.setString(1, data);
		statement.setString(2, Integer.toString(id));
		
		statement.execute();
		
		plugin.getMysqlManager().getDb().closeConnection();
	}
	
	
	/**
	 * Random ids are drawn until none of the items in the list uses one. Uniqueness is therefore
	 * checked against the in-memory list, not the table.
	 */
	public int getUniqueId() {
		int id = Utils.randomInt(1, 999999);
		
		while (getItemById(id) != null) {
			id = Utils.randomInt(1, 999999);
		}
		
		return id;
	}
	
	public int newItem(ItemStack iss, int id, String command) throws SQLException, ClassNotFoundException {
		
		// A missing display name becomes "NONE" and missing lore becomes the one-line list
		// ["NONE"], so no null name or lore reaches TrackedItem or the INSERT.
		ItemMeta im = iss.getItemMeta();
		String name = im.getDisplayName();
		
		//Define name
		if(name == null) {
			name = "NONE";
		}
		
		//Define Lore
		List<String>lore = im.getLore();
		
		if(lore == null) {
			lore = new ArrayList<>();
			lore.add("NONE");
		}
		
		//Get current Date
		String timeStamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime()); 
		
		
		// The last-data text is built here and again for the INSERT from the same timestamp, so
		// both copies read "[yyyy/MM/dd HH:mm:ss] | Player: player01 | ACTION: ITEM_CRATED".
		TrackedItem item = new TrackedItem(id, iss.getType(), name, lore, command, "["+timeStamp+"]"+" | Player: player01 | ACTION: ITEM_CRATED");
		// The item joins the list before the INSERT runs, so it stays in memory even if the INSERT
		// throws.
		this.items.add(item);
		
		//Save to DB
		plugin.getMysqlManager().getDb().openConnection();
			
			PreparedStatement statement = plugin.getMysqlManager().getDb().getConnection()
					.prepareStatement("INSERT INTO `"+Options.DB_TABLE_NAME+"` ("
						+ Options.DB_COLLUMN_ID+", "
						+ Options.DB_COLLUMN_MATERIAL +", "
						+ Options.DB_COLLUMN_NAME+", "
						+ Options.DB_COLLUMN_LORE+", "
						+ Options.DB_COLLUMN_COMMAND+", "
						+ Options.DB_COLLUMN_LASTDATA
						+ ") VALUES ( ?, ?, ?, ?, ?, ?);");
			
			statement.setString(1, Integer.toString(id));
			statement.setString(2, iss.getType().toString());
			statement.setString(3, name);
			statement.setString(4, Utils.serialize(lore));
			statement.setString(5, command);
			statement.setString(6, "["+timeStamp+"]"+" | Player: player01 | ACTION: ITEM_CRATED");
			
			statement.execute();
			
			plugin.getMysqlManager().getDb().closeConnection();
			
			return id;
	}
	
	/**
	 * Items match by id, not by object identity. Every list entry that shares the given item's id
	 * is removed, and each match runs its own DELETE.
	 */
	public void removeItem(TrackedItem item) throws SQLException, ClassNotFoundException {
	
		Iterator<TrackedItem> it = this.items.iterator();
		
		while(it.hasNext()) {
			
			TrackedItem value = it.next();
			if(value.getId() == item.getId()) {
				//Delete from DB
				plugin.getMysqlManager().getDb().openConnection();
				
				PreparedStatement statement = plugin.getMysqlManager().getDb().getConnection().prepareStatement(
						"DELETE FROM `"+Options.DB_TABLE_NAME+"` WHERE "+Options.DB_COLLUMN_ID+" = ?;"
						);
				statement.setString(1, Integer.toString(item.getId()));
				
				statement.execute();
				
				plugin.getMysqlManager().getDb().closeConnection();
				
				//Remove from the list
				this.items.remove(value);
			}
		}
	}


	/**
	 * This returns the live list, not a copy, so adding or removing through it does not reach the
	 * database.
	 */
	public List<TrackedItem> getItems() {
		return items;
	}

}
