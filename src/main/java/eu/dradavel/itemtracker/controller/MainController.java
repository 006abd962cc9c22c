/*
 * Handles player commands that tag a held item with a numeric ID, store it in the item manager,
 * edit its name and lore, regenerate it from stored data and untrack it. A tracked item is
 * recognised purely by its first lore line starting with the colorized "&9ID: " prefix; getId
 * reads that line, and most commands use it to decide whether to also update the manager and write
 * a log entry. Every logged action goes through addMessage, which writes the plugin's log file and
 * the item's last-data record. The class also keeps an in-memory list of Activation objects keyed
 * by item ID, which untracking clears.
 */
package eu.dradavel.itemtracker.controller;

import eu.dradavel.itemtracker.ItemTracker;
import eu.dradavel.itemtracker.object.Activation;
import eu.dradavel.itemtracker.object.ItemManager;
import eu.dradavel.itemtracker.object.TrackedItem;
import eu.dradavel.itemtracker.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MainController {
    
    /**
     * Both references are fetched once when the controller is constructed, so the plugin instance
     * must already hold its item manager at that point.
     */
    private ItemTracker plugin = ItemTracker.getInstance();
    /**
     * Most methods use this cached manager, but the tracked checks go through
     * plugin.getItemManager() and plugin.getTrController() instead.
     */
    private ItemManager itemManager = plugin.getItemManager();
    /**
     * Starts empty; setActivations replaces the whole list reference rather than copying into it.
     */
    private List<Activation> activations = new ArrayList<Activation>();
    
    public void track(Player player, String command) throws SQLException, ClassNotFoundException{
        if(player.getItemInHand() == null){
            player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
            return;
        }
        if(player.getItemInHand().getType() == Material.AIR){
          player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
          return; 
        }
        // Only single items can be tagged; a stack of two or more is refused before any ID is
        // allocated.
        if(player.getItemInHand().getAmount() != 1){
          player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou can track items with amount of one"));
          return; 
        }
        // The ID is read through the plugin's controller; an untracked item yields 0, so the
        // lookup treats 0 as "no such item".
        if(plugin.getItemManager().getItemById(plugin.getTrController().getId(player.getItemInHand())) != null){
          player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cThis item is already tracked"));
          return;
        }else{

          ItemMeta im = player.getItemInHand().getItemMeta();
          // The ID is allocated before the lore is built so the same number can go into the lore
          // line, the manager entry and the log message.
          int id = itemManager.getUniqueId();
          List<String> lores = new ArrayList<String>();
          if(im.getLore() != null){
            lores = im.getLore();
          }
          // The new ID line is always placed first, because getId only reads index 0. Any older ID
          // lines further down are dropped so the item never carries two IDs.
          List<String> newLores = new ArrayList<String>();
          newLores.add(Utils.colorizer("&9ID: " + id));
          if(!lores.isEmpty()){
            for(String lore : lores){
              if(!lore.startsWith(Utils.colorizer("&9ID: "))){
              newLores.add(lore);
              }
            }
          }
            
          im.setLore(newLores);
          // The enchantment is added with its display hidden, and removeTrack(Player) takes both
          // off again.
          im.addEnchant(Enchantment.LURE, 1, false);
          im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
          player.getItemInHand().setItemMeta(im);
          // The meta is applied to the held stack before registering, so the manager receives the
          // item already carrying its ID lore.
          itemManager.newItem(player.getItemInHand(), id, command);
          // A failure to write the log file is only logged here and does not undo the tracking;
          // the SQL and class-loading exceptions still propagate to the caller.
          try {
            this.addMessage(id, "ID: " + id + " | " + "Name: " + player.getItemInHand().getItemMeta().getDisplayName() + "&r | " + "Material: " + player.getItemInHand().getType() + " | " + "Player: " + player.getName() + " | " + "ACTION: ITEM_CREATED");
          } catch (IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
          }
          player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &aThe item is successfully being tracked with ID: " + id));
        }
    }
    
    public void addMessage(int id, String message) throws IOException, SQLException, ClassNotFoundException{
        // The timestamp has one-second resolution and is also the log key. Further messages in the
        // same second get a numbered key, so none replaces another in the log file.
        String timeStamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
        // The log file stores only the bare message under the timestamp key, while the item's
        // last-data record gets this timestamped form.
        String newMsg = "[" + timeStamp + "]: " + message;
        String key = "[" + timeStamp + "]";
        // Example: the first message in a second uses "[ts]"; if that is taken, the loop tries
        // "[ts] #2", and if that is also taken, "[ts] #3", and so on.
        for(int i = 2; plugin.getLog().contains(key); i++){
            key = "[" + timeStamp + "] #" + i;
        }
        plugin.getLog().set(key , message);
        // The whole log file is saved on every message, so each action costs one file write.
        plugin.getLog().save(plugin.getLogFile());
        itemManager.setLastData(id, newMsg);
    }
    
    public void generateItem(Player player, int id) throws IOException, SQLException, ClassNotFoundException{
        TrackedItem item = itemManager.getItemById(id);
        if(item == null){
            player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cThis item is not in database"));
            return;
        }
        // The hand is checked for AIR so the generated stack does not overwrite a held item.
        if(player.getItemInHand().getType() != Material.AIR){
            player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou need to have an empty hand to generate items"));
            return;
        }
        // A fresh stack is built from the stored material, name and lore only; the original
        // stack's other properties are not restored.
        ItemStack is = new ItemStack(item.getMaterial());
        ItemMeta im = is.getItemMeta();
        // "NONE" is the stored placeholder for no name; for lore it is checked only in the first
        // entry of the stored list.
        if(!item.getName().equals("NONE")){
            im.setDisplayName(Utils.colorizer(item.getName()));
        }
        if(!item.getLore().get(0).equals("NONE")){
            im.setLore(item.getLore());
        }
        im.addEnchant(Enchantment.LURE, 1, false);
        im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        is.setItemMeta(im);
        player.setItemInHand(is);
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &aThe item with ID: " + id + " has been generated"));
        addMessage(id, "ID: " + id + " | " + "Name: " + player.getItemInHand().getItemMeta().getDisplayName() + "&r | " + "Material: " + player.getItemInHand().getType() + " | " + "Player: " + player.getName() + " | " + "ACTION: ITEM_GENERATED");
    }
    
    /**
     * Untracks the held item and strips its tracking marks, unlike the ID overload below, which
     * only deletes the database entry.
     */
    public void removeTrack(Player player) throws SQLException, ClassNotFoundException{
        if(player.getItemInHand() == null){
            player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
            return;
        }
        if(player.getItemInHand().getType() == Material.AIR){
          player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
          return; 
        }
        TrackedItem item = itemManager.getItemById(getId(player.getItemInHand()));
        if(item == null){
           player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cThis item is not in database"));
           return;
        } else {
          itemManager.removeItem(item);
          ItemMeta im = player.getItemInHand().getItemMeta();
          List<String> lores = im.getLore();
          List<String> newLores = new ArrayList<String>();
          // The loop starts at index 1 and drops the first lore line, which is the ID line because
          // getId found the ID there. Example: ["ID: 5", "a"] becomes ["a"].
          for(int i = 1; i < lores.size(); i++){
            newLores.add(lores.get(i));
          }
          im.removeEnchant(Enchantment.LURE);
          im.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
          im.setLore(newLores);
          player.getItemInHand().setItemMeta(im);
          // Any activation for this ID is cleared as well, so it does not outlive the tracked
          // entry.
          if(this.getActivation(item.getId()) != null){
            this.removeActivation(this.getActivation(item.getId()));
          }
          player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &aItem successfully remove from the database"));   
        }
    }
    
    /**
     * Works without the physical item: only the manager entry is removed. Any copy still carrying
     * the ID lore and enchantment keeps them, and the activation list is left untouched.
     */
    public void removeTrack(Player player, int id) throws SQLException, ClassNotFoundException{
        TrackedItem item = itemManager.getItemById(id);
        if(item == null){
           player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cThis item is not in database"));
           return;
        } else {
          itemManager.removeItem(item);
          player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &aItem successfully remove from the database"));   
        }
    }
    
    public void getLastData(Player player, int id){
        TrackedItem item = itemManager.getItemById(id);
        if(item == null){
           player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cThis item is not in database"));
           return;
        } else {
          player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &f" + item.getLastData()));
        }
    }
    
    /**
     * Renames any held item, but only tracked ones update the manager and produce log entries.
     */
    public void renameItem(Player player, String name) throws SQLException, ClassNotFoundException{
      if(player.getItemInHand() == null){
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
        return;
            }
      if(player.getItemInHand().getType() == Material.AIR){
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
        return;
      }
      ItemMeta im = player.getItemInHand().getItemMeta();
      // The new name is set only on this meta copy; the held stack keeps the old name until
      // setItemMeta below.
      im.setDisplayName(Utils.colorizer(name));
      if(plugin.getItemManager().getItemById(plugin.getTrController().getId(player.getItemInHand())) != null){
        itemManager.setName(getId(player.getItemInHand()), name);
        try {
          // This first entry reads the name from the held stack, which still has the old name.
          // That is why both log calls come before setItemMeta; the second entry takes the new
          // name from the edited meta.
          this.addMessage(this.getId(player.getItemInHand()), "ID: " + this.getId(player.getItemInHand()) + " | " + "Name: " + player.getItemInHand().getItemMeta().getDisplayName() + "&r | " + "Material: " + player.getItemInHand().getType() + " | " + "Player: " + player.getName() + " | " + "ACTION: ITEM_RENAMED_OLD");
          this.addMessage(this.getId(player.getItemInHand()), "ID: " + this.getId(player.getItemInHand()) + " | " + "Name: " + im.getDisplayName() + "&r | " + "Material: " + player.getItemInHand().getType() + " | " + "Player: " + player.getName() + " | " + "ACTION: ITEM_RENAMED_NEW");
        } catch (IOException ex) {
          Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
      player.getItemInHand().setItemMeta(im);
      player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &aThe item was renamed")); 
    }
    
    public void addLore(Player player, String lore) throws SQLException, ClassNotFoundException, IOException{
      if(player.getItemInHand() == null){
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
        return;
      }
      if(player.getItemInHand().getType() == Material.AIR){
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
        return;
      }
      // An ID line cannot be added by hand, so an ID prefix only ever appears at index 0 through
      // track.
      if(Utils.colorizer(lore).startsWith(Utils.colorizer("&9ID: "))){
	player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cTo track the item, use the /its track instead"));
        return;
      }
      ItemMeta im = player.getItemInHand().getItemMeta();
      List<String> lores = new ArrayList<String>();
      if(im.getLore() != null){
        lores = im.getLore();
      }
      // New lines are appended at the end, so the ID line of a tracked item stays first.
      lores.add(Utils.colorizer(lore));
      im.setLore(lores);
      // For an untracked item this is 0, but it is used only inside the tracked branch.
      int id = this.getId(player.getItemInHand());
      if(plugin.getItemManager().getItemById(plugin.getTrController().getId(player.getItemInHand())) != null){
        itemManager.setLore(getId(player.getItemInHand()), lores);
        // The logged name is read from the held stack, which is unchanged at this point; lore
        // edits do not change the name anyway.
        this.addMessage(id, "ID: " + id + " | " + "Name: " + player.getItemInHand().getItemMeta().getDisplayName() + "&r | " + "Material: " + player.getItemInHand().getType() + " | " + "Player: " + player.getName() + " | " + "ACTION: LORE_CHANGED");
      }
      player.getItemInHand().setItemMeta(im);
      player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &aLore added to the item"));
    }
    
    public void removeLore(Player player, int row) throws SQLException, ClassNotFoundException, IOException{
      if(player.getItemInHand() == null){
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
        return;
      }
      if(player.getItemInHand().getType() == Material.AIR){
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
        return;
      }
      ItemMeta im = player.getItemInHand().getItemMeta();
      List<String> lores = new ArrayList<String>();
      if(im.getLore() != null){
        lores = im.getLore();
      }
      // On a tracked item, row 0 is the ID line, so it is remapped to 1 to protect it. Example:
      // lore ["ID: 5", "a", "b"] with row 0 removes "a".
      if(plugin.getItemManager().getItemById(plugin.getTrController().getId(player.getItemInHand())) != null && row == 0){
        row = 1;
      }
      // Rows are zero-based: a row equal to or beyond the list size is refused. Example: with 3
      // lines, row 3 fails and row 2 is the last valid row.
      if(lores.size() < row+1){
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cThis row doesn't exist"));
        return;
      } else {
        lores.remove(row);
      }
      im.setLore(lores);
      int id = this.getId(player.getItemInHand());
      if(plugin.getItemManager().getItemById(plugin.getTrController().getId(player.getItemInHand())) != null){
        itemManager.setLore(getId(player.getItemInHand()), lores);
        this.addMessage(id, "ID: " + id + " | " + "Name: " + player.getItemInHand().getItemMeta().getDisplayName() + "&r | " + "Material: " + player.getItemInHand().getType() + " | " + "Player: " + player.getName() + " | " + "ACTION: LORE_CHANGED");
      }
      player.getItemInHand().setItemMeta(im);
      player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &aLore removed from the item"));     
    }
    
    /**
     * Replaces one existing lore line using the same row rules as removeLore. It does not append,
     * so an empty lore rejects every row.
     */
    public void setLore(Player player, String lore, int row) throws SQLException, ClassNotFoundException, IOException{
      if(player.getItemInHand() == null){
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand to set it's lore"));
        return;
      }
      if(player.getItemInHand().getType() == Material.AIR){
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cYou don't have any item in your hand"));
        return;
      }
      if(Utils.colorizer(lore).startsWith(Utils.colorizer("&9ID: "))){
	player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cTo track the item, use the /its track instead"));
        return;
      }
      ItemMeta im = player.getItemInHand().getItemMeta();
      List<String> lores = new ArrayList<String>();
      if(im.getLore() != null){
        lores = im.getLore();
      }
      if(plugin.getItemManager().getItemById(plugin.getTrController().getId(player.getItemInHand())) != null && row == 0){
        row = 1;
      }
      if(lores.size() < row+1){
        player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &cThis row doesn't exist"));
        return;
      }
      // The manager is updated before im.setLore, so it stores this edited list rather than the
      // item's current lore.
      lores.set(row, Utils.colorizer(lore));
      int id = this.getId(player.getItemInHand());
      if(plugin.getItemManager().getItemById(plugin.getTrController().getId(player.getItemInHand())) != null){
        itemManager.setLore(getId(player.getItemInHand()), lores);
        this.addMessage(id, "ID: " + id + " | " + "Name: " + player.getItemInHand().getItemMeta().getDisplayName() + "&r | " + "Material: " + player.getItemInHand().getType() + " | " + "Player: " + player.getName() + " | " + "ACTION: LORE_CHANGED");
      }
      im.setLore(lores);
      player.getItemInHand().setItemMeta(im);
      player.sendMessage(Utils.colorizer("&b&l[&f&lItemTracker&b&l] &aLore set"));
    }
    
    /**
     * Returns 0 for every case without a readable ID, so callers treat 0 as "not tracked".
     */
    public int getId(ItemStack item){
        if(item == null)
            return 0;
        if(item.getItemMeta() == null)
            return 0;
        if(item.getItemMeta().getLore() == null)
            return 0;
        // Only the first lore line is examined; an ID prefix on any later line is ignored.
        String firstLore = item.getItemMeta().getLore().get(0);
        if(firstLore == null)
            return 0;
        else if(!firstLore.startsWith(Utils.colorizer("&9ID: ")))
            return 0;
        else {
            int id = 0;
            // Characters from index 6 onward are parsed as the number; if they are not a valid
            // integer, the result stays 0.
            if(Utils.isInteger(firstLore.substring(6)))
                id = Integer.parseInt(firstLore.substring(6));
            return id;
        }
    }

    public List<Activation> getActivations() {
        return activations;
    }

    public void setActivations(List<Activation> activations) {
        this.activations = activations;
    }
    
    public void addActivation(Activation activation){
        activations.add(activation);
    }
    
    /**
     * Matches by ID rather than object identity, so every entry with the same ID is removed.
     * Removal goes through the iterator so the list can shrink during the walk. A
     * ConcurrentModificationException is caught and ignored, which can leave later matches in
     * place.
     */
    public void removeActivation(Activation item) throws SQLException, ClassNotFoundException{ 
      try{
          for(Iterator<Activation> it = activations.iterator(); it.hasNext();){
              Activation value= it.next();
              if(value.getId() == item.getId())
                it.remove();
          }
      }catch(ConcurrentModificationException ex){ }
    }
        
    /**
     * Returns the first activation with a matching ID, or null if none matches; a linear scan over
     * the list.
     */
    public Activation getActivation(int id){
        for(Activation activation : activations)
          if(activation.getId() == id)
            return activation;
        return null;
    }
}
