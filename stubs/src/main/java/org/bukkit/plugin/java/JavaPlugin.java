// Stand-in (stubs/) for Bukkit's JavaPlugin: a plug-in's name, commands and logger from its plugin.yml.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    private String name;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();

    /** Takes the name and commands from plugin.yml; log lines print with the name in front. */
    @SuppressWarnings("unchecked")
    public final void init(Map<String, Object> description) {
        name = (String) description.get("name");
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((label, command) -> commands.put(label, new PluginCommand(label, command == null ? null : (String) command.get("usage"))));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { System.out.println("[" + name + "] " + record.getMessage()); }
            @Override
            public void flush() {}
            @Override
            public void close() {}
        });
    }

    public void onEnable() {}
    public void onDisable() {}
    public String getName() { return name; }
    public Logger getLogger() { return logger; }
    public Server getServer() { return Bukkit.getServer(); }
    /**
     * Exact label only here; Bukkit's lookup ignores case.
     */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    /**
     * Takes the first loaded plugin that is an instance of type; Bukkit instead finds it through
     * the class's plug-in class loader.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        for (JavaPlugin plugin : Bukkit.getPluginManager().getPlugins()) if (type.isInstance(plugin)) return type.cast(plugin);
        throw new IllegalArgumentException(type + " is not loaded");
    }
}
