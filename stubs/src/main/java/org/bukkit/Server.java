// Stand-in (stubs/) for the server: the worlds, the player Steve, the plug-ins and the scheduler.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    final Map<String, World> worlds = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Player player;

    /**
     * Makes the flat `world`, joins Steve at 0.5 64 0.5 looking south, then loads every plugin.yml
     * on the class path and enables them all.
     */
    public Server() throws Exception {
        Bukkit.setServer(this);
        World world = new World("world", null);
        worlds.put("world", world);
        player = new Player("Steve", new Location(world, 0.5, 64, 0.5));
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Player getPlayer() { return player; }

    public void stop() { pluginManager.disablePlugins(); }
}
