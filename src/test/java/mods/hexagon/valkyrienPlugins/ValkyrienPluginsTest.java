/*
 * Stops the server ServerTest started and starts a new one inside capture, so the enable log can
 * be read. It also checks that the ship type is registered. Stopping the server must then remove
 * every ship, the ship's display, the highlight and the hall block.
 */
package mods.hexagon.valkyrienPlugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.njol.skript.registrations.Classes;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class ValkyrienPluginsTest extends ServerTest {

    @Test
    void enableJoinsEveryPartAndDisableRemovesEveryShip() throws Throwable {
        server.stop();
        String enable = capture(() -> server = new Server());
        assertTrue(enable.contains("Created world physics_hall"), enable);
        assertTrue(enable.contains("[ValkyrienPlugins] Skript integration enabled!"), enable);
        assertTrue(enable.contains("[ValkyrienPlugins] ValkyrienPlugins has been enabled successfully!"), enable);
        assertNotNull(Classes.getClassInfo("ship"));

        landedShip();
        // Looking at the ship adds the highlight, so stopping the server has two displays to
        // remove.
        run("look 0.5 64.5 3.5", "tick");
        assertEquals(Material.STONE, Bukkit.getWorld("physics_hall").getBlockAt(10000, 100, 0).getType());
        String disable = capture(server::stop);
        assertTrue(disable.contains("[ValkyrienPlugins] ValkyrienPlugins disabled."), disable);
        // The ship's display and the highlight on it are both gone.
        assertTrue(displays("world").isEmpty());
        assertTrue(api().getAllShips().isEmpty());
        assertEquals(Material.AIR, Bukkit.getWorld("physics_hall").getBlockAt(10000, 100, 0).getType());
    }
}
