package mods.hexagon.valkyrienPlugins;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * /vpl spawn <material> spawns a one-block physics object in front of the player, and /vpl
 * manipulator gives the Object Manipulator. Returning false makes the server send the usage from
 * plugin.yml.
 */
public class ToolsCommand implements CommandExecutor, TabCompleter {
    private static final List<String> SUBCOMMANDS = List.of("spawn", "manipulator");
    private final PhysicsManager physicsManager;

    public ToolsCommand(PhysicsManager physicsManager) {
        this.physicsManager = physicsManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }
        if (args.length == 0) return false;

        if (args[0].equalsIgnoreCase("manipulator")) {
            ItemStack item = new ItemStack(Material.BLAZE_ROD);
            ItemMeta meta = item.getItemMeta();
            // handleRightClick recognises the manipulator by exactly this name.
            meta.setDisplayName("§6Object Manipulator");
            item.setItemMeta(meta);
            player.getInventory().addItem(item);
            player.sendMessage("§aYou received the Object Manipulator.");
            return true;
        }
        if (!args[0].equalsIgnoreCase("spawn")) return false;

        Material material = args.length > 1 ? Material.matchMaterial(args[1]) : null;
        if (material == null || !material.isBlock()) {
            player.sendMessage("§c" + (args.length > 1 ? args[1] + " is not a block." : "Name a block to spawn."));
            return true;
        }
        // Three blocks in front of the eyes, at the centre of that block cell, so the object starts
        // on the block grid.
        Location loc = player.getEyeLocation().add(player.getLocation().getDirection().multiply(3)).getBlock().getLocation().add(0.5, 0.5, 0.5);
        physicsManager.spawnPhysicsBlock(loc, material);
        player.sendMessage("§aSpawned a physics " + material.name().toLowerCase() + " block.");
        return true;
    }

    /**
     * Subcommands first, then block materials for spawn, both kept to those starting with what is
     * typed.
     */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.addAll(SUBCOMMANDS);
        } else if (args.length == 2 && args[0].equalsIgnoreCase("spawn")) {
            for (Material material : Material.values()) {
                if (material.isBlock()) options.add(material.name().toLowerCase());
            }
        }
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.startsWith(typed));
        return options;
    }
}
