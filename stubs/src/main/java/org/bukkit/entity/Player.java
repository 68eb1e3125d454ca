// Stand-in (stubs/) for Bukkit's Player: prints what it is told and the inventories it opens.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean sneaking;

    public Player(String name, Location location) {
        super(location, 1.8);
        this.name = name;
    }

    public PlayerInventory getInventory() { return inventory; }
    /**
     * Always true here; Bukkit gives false once the player has left.
     */
    public boolean isOnline() { return true; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    /**
     * Fixed SURVIVAL here, unlike Bukkit.
     */
    public GameMode getGameMode() { return GameMode.SURVIVAL; }
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    public void openInventory(Inventory inventory) { sendMessage("opened " + inventory); }

    @Override
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
}
