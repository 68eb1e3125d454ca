/*
 * Runs /vpl as Steve through the console and checks what it prints and makes: a spawned ship,
 * messages for bad input, the manipulator item, and tab completion. Messages keep their § colour
 * codes, so the assertions include them.
 */
package mods.hexagon.valkyrienPlugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ToolsCommandTest extends ServerTest {

    @Test
    void spawnMakesAOneBlockShipInFrontOfThePlayer() throws Throwable {
        assertTrue(run("/vpl spawn oak_planks", "tick").contains("[Steve] §aSpawned a physics oak_planks block."));
        assertEquals(1, api().getAllShips().size());
        BlockDisplay display = displays("world").get(0);
        assertEquals(Material.OAK_PLANKS, display.getBlock().getMaterial());
        // Three blocks south of the eyes at 0.5 65.62 0.5, centred in that cell.
        assertEquals(new Vector3f(0.5f, 65.5f, 3.5f).distance(api().getShipPos(api().getAllShips().get(0))), 0, 0.05);
    }

    @Test
    void wrongInputGetsAMessageAndSpawnsNothing() throws Throwable {
        // A missing or unknown subcommand makes the server print this usage text.
        String usage = "/vpl spawn <material> | /vpl manipulator";
        assertTrue(run("/vpl").contains(usage));
        assertTrue(run("/vpl fly").contains(usage));
        assertTrue(run("/vpl spawn").contains("§cName a block to spawn."));
        assertTrue(run("/vpl spawn nosuchblock").contains("§cnosuchblock is not a block."));
        // Redstone is a material but fails the block check, so it gets the same message as an
        // unknown name.
        assertTrue(run("/vpl spawn redstone").contains("§credstone is not a block."));
        // The "console" line sends the command from the console, which is not a player.
        assertTrue(run("console vpl spawn stone").contains("[Console] §cOnly players can use this command."));
        assertTrue(api().getAllShips().isEmpty());
    }

    @Test
    void manipulatorGoesToTheEmptyHand() throws Throwable {
        assertTrue(run("/vpl manipulator").contains("§aYou received the Object Manipulator."));
        // The rod lands in the empty main hand with the exact display name that right clicks are
        // checked against.
        assertEquals("§6Object Manipulator", Bukkit.getServer().getPlayer().getInventory().getItemInMainHand().getItemMeta().getDisplayName());
    }

    @Test
    void tabCompletesSubcommandsThenBlockMaterials() throws Throwable {
        assertEquals("[spawn]\n", run("tab /vpl s"));
        assertEquals("[spawn, manipulator]\n", run("tab /vpl "));
        // Only block materials are offered after spawn, in Material's order. "blaze" matches none
        // of them, so the list is empty.
        assertEquals("[oak_planks, oak_log, oak_stairs, oak_sign]\n", run("tab /vpl spawn oak_"));
        assertEquals("[]\n", run("tab /vpl spawn blaze"));
    }
}
