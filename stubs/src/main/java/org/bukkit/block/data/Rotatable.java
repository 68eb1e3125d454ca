// Stand-in (stubs/) for Bukkit's Rotatable block data.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Rotatable extends BlockData {
    void setRotation(BlockFace rotation);
}
