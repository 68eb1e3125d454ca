// Stand-in (stubs/) for Bukkit's PlayerInventory: 36 slots, the first held in the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private final ItemStack[] slots = new ItemStack[36];

    public PlayerInventory() { super("player inventory"); }

    /** An empty hand holds AIR, as on a server. */
    public ItemStack getItemInMainHand() { return slots[0] != null ? slots[0] : new ItemStack(Material.AIR); }
    public void setItemInMainHand(ItemStack item) { slots[0] = item; }

    /** Puts each item in the first empty slot. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    slots[i] = item;
                    break;
                }
            }
        }
    }
}
