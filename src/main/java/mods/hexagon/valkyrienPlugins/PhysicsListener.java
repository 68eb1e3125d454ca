package mods.hexagon.valkyrienPlugins;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hands the player's clicks and the world's block changes to PhysicsManager.
 */
public class PhysicsListener implements Listener {
    private final PhysicsManager physicsManager;

    public PhysicsListener(PhysicsManager physicsManager) {
        this.physicsManager = physicsManager;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // The server fires this once for each hand; only the main hand acts, so a toggle is not
        // undone by the second call.
        if (event.getHand() != EquipmentSlot.HAND) return;

        boolean handled = false;
        if (event.getAction().isLeftClick()) {
            handled = physicsManager.handleLeftClick(event.getPlayer());
        } else if (event.getAction().isRightClick()) {
            ItemStack item = event.getItem();
            handled = physicsManager.handleRightClick(event.getPlayer(), item == null ? null : item.getType());
        }
        // A click used on a physics object is cancelled so the world does not act on it as well.
        if (handled) event.setCancelled(true);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        afterChange(event.getBlock());
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        afterChange(event.getBlock());
    }

    /**
     * Block events fire before the block changes and onBlockChange reads the block, so it runs on
     * the next tick.
     */
    private void afterChange(Block block) {
        Location loc = block.getLocation();
        Bukkit.getScheduler().runTask(JavaPlugin.getPlugin(ValkyrienPlugins.class), () -> physicsManager.onBlockChange(loc));
    }
}
