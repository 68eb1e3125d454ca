// Stand-in (stubs/) for Bukkit's Powerable block data.
package org.bukkit.block.data;

public interface Powerable extends BlockData {
    boolean isPowered();
    void setPowered(boolean powered);
}
