// Stand-in (stubs/) for Bukkit's Orientable block data.
package org.bukkit.block.data;

import org.bukkit.Axis;

public interface Orientable extends BlockData {
    void setAxis(Axis axis);
}
