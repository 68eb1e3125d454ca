// Stand-in (stubs/) for Bukkit's BlockState: a block's state beyond its data.
package org.bukkit.block;

public class BlockState {
    protected final Block block;

    public BlockState(Block block) { this.block = block; }
}
