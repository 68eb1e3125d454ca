// Stand-in (stubs/) for Bukkit's Slab block data.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Slab extends BlockData {
    enum Type { TOP, BOTTOM }

    void setType(Type type);
}
