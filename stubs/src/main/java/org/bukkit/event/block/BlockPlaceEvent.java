// Stand-in (stubs/) for Bukkit's BlockPlaceEvent: fired before the block is placed.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockPlaceEvent extends BlockEvent {
    public BlockPlaceEvent(Block block) { super(block); }
}
