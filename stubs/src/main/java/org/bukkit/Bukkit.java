// Stand-in (stubs/) for Bukkit's static facade: every call goes to the one running stand-in Server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    static void setServer(Server server) { Bukkit.server = server; }

    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static World getWorld(String name) { return server.worlds.get(name); }
    public static List<World> getWorlds() { return new ArrayList<>(server.worlds.values()); }
    /**
     * This is always the one player, unlike a real server, where the list may be empty.
     */
    public static Collection<? extends Player> getOnlinePlayers() { return List.of(server.getPlayer()); }
    public static BlockData createBlockData(Material material) { return material.createBlockData(); }

    /**
     * Returns the loaded world of that name, or makes one whose chunks come from the creator's
     * generator.
     */
    public static World createWorld(WorldCreator creator) {
        // Only the name and generator count here; Bukkit also applies the creator's other
        // settings.
        return server.worlds.computeIfAbsent(creator.name(), name -> {
            System.out.println("[Server] Created world " + name);
            return new World(name, creator.generator());
        });
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer().getUniqueId().equals(id) ? server.getPlayer() : null;
    }

    public static Entity getEntity(UUID id) {
        for (World world : server.worlds.values()) {
            for (Entity entity : world.getEntities()) if (entity.getUniqueId().equals(id)) return entity;
        }
        return null;
    }
}
