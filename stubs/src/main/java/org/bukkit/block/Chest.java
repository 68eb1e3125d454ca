// Stand-in (stubs/) for Bukkit's Chest state: a block state that holds an inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {
    public Chest(Block block) { super(block); }

    @Override
    public Inventory getInventory() {
        return new Inventory("chest at " + block.getLocation() + " in " + block.getLocation().getWorld().getName());
    }
}
