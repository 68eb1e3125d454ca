// Stand-in (stubs/) for Bukkit's PluginManager: loads the plug-ins and calls their event handlers.
package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private record Handler(Listener listener, Method method) {}

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** Creates the main class of every plugin.yml on the class path. */
    public void loadPlugins() throws Exception {
        for (URL url : Collections.list(PluginManager.class.getClassLoader().getResources("plugin.yml"))) {
            Map<String, Object> description;
            try (InputStream in = url.openStream()) {
                description = new Yaml().load(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(description);
            plugins.put(plugin.getName(), plugin);
        }
    }

    public void enablePlugins() { plugins.values().forEach(JavaPlugin::onEnable); }
    public void disablePlugins() { plugins.values().forEach(JavaPlugin::onDisable); }
    public JavaPlugin getPlugin(String name) { return plugins.get(name); }
    public JavaPlugin[] getPlugins() { return plugins.values().toArray(new JavaPlugin[0]); }

    /**
     * The plugin argument is ignored, and only public methods are scanned, unlike Bukkit, which
     * also registers non-public handlers.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(listener, method));
        }
    }

    /** Calls, in the order registered, every handler whose parameter takes this event. */
    public void callEvent(Event event) throws ReflectiveOperationException {
        // A handler's exception propagates here, whereas Bukkit logs it and goes on to the next
        // handler.
        for (Handler handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) handler.method.invoke(handler.listener, event);
        }
    }
}
