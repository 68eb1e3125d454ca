package mods.hexagon.valkyrienPlugins;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;

import standin.Console;

/**
 * Starts the stand-in server as the console start does, with Steve at 0.5 64 0.5 looking south,
 * and drives it with console lines.
 */
abstract class ServerTest {
    protected Server server;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Runs console lines and returns what they print. */
    protected String run(String... lines) throws Throwable {
        return capture(() -> {
            for (String line : lines) Console.run(line);
        });
    }

    protected static String capture(Executable action) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.execute();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    protected ShipAPI api() {
        return JavaPlugin.getPlugin(ValkyrienPlugins.class).getShipAPI();
    }

    /** A one-block stone ship resting on the ground at 0.5 64.5 3.5, in front of Steve. */
    protected PhysicsManager.PhysicsEntity landedShip() throws Throwable {
        run("/vpl spawn stone", "tick 40");
        return api().getAllShips().get(api().getAllShips().size() - 1);
    }

    /** Stone at offset 0,0,0 and planks at 0,0,-1, so the centre of mass is at 0,0,-0.5. */
    protected PhysicsManager.PhysicsEntity twoBlockShip() throws Throwable {
        PhysicsManager.PhysicsEntity ship = landedShip();
        run("look 0.5 64.5 3.5", "hold oak_planks", "right", "look 0.5 70 30");
        return ship;
    }

    protected List<BlockDisplay> displays(String world) {
        return Bukkit.getWorld(world).getEntities().stream().filter(e -> e instanceof BlockDisplay).map(e -> (BlockDisplay) e).toList();
    }
}
