// Stand-in (stubs/) for Bukkit's BlockData: made by Material.createBlockData.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();
    BlockData clone();
}
