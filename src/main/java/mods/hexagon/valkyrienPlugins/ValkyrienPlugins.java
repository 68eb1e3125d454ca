/*
 * Plugin entry point. On enable it builds the physics manager, wraps it in the ShipAPI singleton,
 * and registers the /vpl command handler and the event listener. It adds the Skript syntax only
 * when Skript is loaded. The order matters because the Skript syntax reaches ships through
 * ShipAPI.getInstance(). On disable it removes every physics entity.
 */
package mods.hexagon.valkyrienPlugins;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class ValkyrienPlugins extends JavaPlugin {

    private PhysicsManager physicsManager;
    private ShipAPI shipAPI;

    public static String VERSION = "1.0.0";

    @Override
    public void onEnable() {
        try {
            physicsManager = new PhysicsManager(this);
            shipAPI = new ShipAPI(physicsManager);

            PluginCommand vplCommand = getCommand("vpl");
            if (vplCommand != null) {
                ToolsCommand toolsCommand = new ToolsCommand(physicsManager);
                vplCommand.setExecutor(toolsCommand);
                // One ToolsCommand object serves as both executor and tab completer for /vpl.
                vplCommand.setTabCompleter(toolsCommand);
            } else {
                getLogger().severe("Failed to register /vpl command! Is 'vpl' in plugin.yml?");
            }

            getServer().getPluginManager().registerEvents(new PhysicsListener(physicsManager), this);
            
            if (Bukkit.getPluginManager().getPlugin("Skript") != null) {
                SkriptIntegration.register();
                getLogger().info("Skript integration enabled!");
            }
            
            getLogger().info("ValkyrienPlugins has been enabled successfully!");
        } catch (Exception e) {
            getLogger().severe("Failed to enable ValkyrienPlugins: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public ShipAPI getShipAPI() {
        return shipAPI;
    }

    @Override
    public void onDisable() {
        // physicsManager is null when startup failed before the manager was built.
        if (physicsManager != null) {
            physicsManager.removeAllEntities();
        }
        getLogger().info("ValkyrienPlugins disabled.");
    }
}
