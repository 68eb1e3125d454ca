// Stand-in (stubs/) for Bukkit's ItemStack: a material and its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }
    /** A copy, as on a server: changes count once set back with setItemMeta. */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : new ItemMeta(); }
    public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }
}
