/*
 * Drives clicks and block breaks through console lines and checks how blocks are placed on ships,
 * broken, used and grabbed. Each test starts on the fresh server that ServerTest builds, most
 * often with landedShip's one-block stone ship at 0.5 64.5 3.5. Results are read back through
 * physics_hall blocks, the BlockDisplay entities in world and ShipAPI values. The first ship's
 * origin block sits at hall cell 10000 100 0, so a block placed on its north face shows up at
 * 10000 100 -1. Looking away at 0.5 70 30 before a tick drops the highlight, so later display
 * counts cover only ship blocks.
 */
package mods.hexagon.valkyrienPlugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.WorldCreator;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class PhysicsListenerTest extends ServerTest {

    /**
     * The console "block" line prints the block at a hall position. After trimming, the text is
     * the material name, followed by its block data in braces when the expected strings list
     * properties.
     */
    private String hall(int x, int y, int z) throws Throwable {
        return run("block " + x + " " + y + " " + z + " physics_hall").trim();
    }

    @Test
    void rightClickWithABlockBuildsOnTheShip() throws Throwable {
        PhysicsManager.PhysicsEntity ship = landedShip();
        Vector3f before = api().getShipPos(ship);
        // Right-clicking with planks on the ship's north face adds a block. Looking away and
        // ticking removes the highlight, so only the two ship displays are left.
        run("look 0.5 64.5 3.5", "hold oak_planks", "right", "look 0.5 70 30", "tick");
        assertEquals("OAK_PLANKS", hall(10000, 100, -1));
        assertEquals(2, displays("world").size());
        ShipAPI.ShipValues values = api().getShipValues(ship);
        // Mass goes up by one per block: the one-block ship weighs 1 and this one weighs 2.
        assertEquals(2, values.blockCount());
        assertEquals(2, values.mass(), 1e-4);
        // The centre of mass moves half a block north, between the two blocks.
        assertEquals(before.z - 0.5f, api().getShipPos(ship).z, 0.02);
    }

    /** Places each {held material, expected hall block} in turn at the hall cell, then breaks it. */
    private void assertPlaced(String[][] rules, int x, int y, int z) throws Throwable {
        // The held material is the failure message, so a failing rule names itself. The left click
        // then breaks the placed block, so the next rule is placed against the same face again.
        for (String[] rule : rules) {
            run("hold " + rule[0], "right");
            assertEquals(rule[1], hall(x, y, z), rule[0]);
            run("left");
        }
    }

    @Test
    void placedBlocksFollowThePlacementRules() throws Throwable {
        landedShip();
        // On the north face, above its middle, looking south.
        run("look 0.5 64.5 3.5");
        // The log lies along z, the slab and the stairs take the upper half, and the lever sits on
        // the wall facing north, away from the ship.
        String[][] northFace = {
            {"oak_log", "OAK_LOG{axis=Z}"},
            {"stone_slab", "STONE_SLAB{type=TOP}"},
            {"oak_stairs", "OAK_STAIRS{facing=NORTH, half=TOP}"},
            {"lever", "LEVER{attachedFace=WALL, facing=NORTH}"},
        };
        // 10000 100 -1 is the cell just north of the origin block.
        assertPlaced(northFace, 10000, 100, -1);
        // On the top face, looking down: a sideways-only Directional refuses UP and keeps no facing.
        run("tp 0.5 64 2.9", "look 0.5 65 3.5");
        // On the top face the slab takes the lower half, the observer faces up, the furnace prints
        // no properties and redstone becomes wire.
        String[][] topFace = {
            {"stone_slab", "STONE_SLAB{type=BOTTOM}"},
            {"observer", "OBSERVER{facing=UP}"},
            {"furnace", "FURNACE"},
            {"redstone", "REDSTONE_WIRE"},
        };
        // 10000 101 0 is the cell just above the origin block.
        assertPlaced(topFace, 10000, 101, 0);
    }

    @Test
    void leftClickBreaksTheBlockLookedAtAndTheLastRemovesTheShip() throws Throwable {
        PhysicsManager.PhysicsEntity ship = landedShip();
        // The same look from another world reaches no ship.
        Bukkit.createWorld(new WorldCreator("other"));
        // The fourth word of tp names the world. Returning to world lets the next steps reach the
        // ship again, and the block count still has to read 1.
        run("tp 0.5 64 0.5 other", "look 0.5 64.5 3.5", "left", "tp 0.5 64 0.5 world");
        assertEquals(1, api().getShipValues(ship).blockCount());
        // The planks are nearer to the eyes than the stone on this look, so the left click breaks
        // the planks and the count goes back to 1.
        run("look 0.5 64.5 3.5", "hold oak_planks", "right", "left");
        assertEquals("AIR", hall(10000, 100, -1));
        assertEquals(1, api().getShipValues(ship).blockCount());
        // Breaking the last block removes the whole ship: no ships, no display, and the hall
        // origin cell is cleared to air.
        run("left", "tick");
        assertTrue(api().getAllShips().isEmpty());
        assertTrue(displays("world").isEmpty());
        assertEquals("AIR", hall(10000, 100, 0));
    }

    @Test
    void rightClickUsesContainersSwitchesAndPowerableBlocks() throws Throwable {
        // Three ships are spawned from three player positions. Each new ship takes the next hall
        // slot 100 blocks east, so the chest, note block and lever sit at 10000, 10100 and 10200.
        // Forty ticks let all three land.
        run("/vpl spawn chest", "tp 3.5 64 0.5", "/vpl spawn note_block", "tp -2.5 64 0.5", "/vpl spawn lever", "tick 40", "tp 0.5 64 0.5");
        // Holding a block does not stop the chest from opening, and the console's "opened chest"
        // line shows that it opened.
        assertTrue(run("hold stone", "look 0.5 64.5 3.5", "right").contains("[Steve] opened chest at 10000.00 100.00 0.00 in physics_hall"));
        run("look 3.5 64.5 3.5", "right");
        // A right click on the note block powers it.
        assertEquals("NOTE_BLOCK{powered=true}", hall(10100, 100, 0));
        run("look -2.5 64.5 3.5", "right");
        assertEquals("LEVER{powered=true}", hall(10200, 100, 0));
        // A second right click on the same lever turns it off again.
        run("right");
        assertEquals("LEVER{powered=false}", hall(10200, 100, 0));
        // Sneaking builds on the chest instead of opening it.
        assertFalse(run("sneak on", "look 0.5 64.5 3.5", "right").contains("opened"));
        // The stone lands on the chest's north face.
        assertEquals("STONE", hall(10000, 100, -1));
    }

    @Test
    void manipulatorGrabsHoldsFreezesReleasesAndThrows() throws Throwable {
        PhysicsManager.PhysicsEntity ship = landedShip();
        // The manipulator goes to the empty main hand, so the next right click is made with it.
        run("look 0.5 64.5 3.5", "/vpl manipulator");
        assertTrue(run("right").contains("[Steve] §aObject grabbed."));
        // Held at its grab distance along the new look, east and a little up.
        float distance = new Vector3f(0.5f, 65.62f, 0.5f).distance(api().getShipPos(ship));
        run("look 3.5 66.5 0.5", "tick 10");
        Vector3f held = api().getShipPos(ship);
        // Looking from the eyes to 3.5 66.5 0.5 gives the direction 3, 0.88, 0. Scaled to the grab
        // distance, it gives the hold point, and 10 ticks bring the ship within 0.3 of it.
        Vector3f look = new Vector3f(3, 0.88f, 0).normalize(distance).add(0.5f, 65.62f, 0.5f);
        assertEquals(0, held.distance(look), 0.3);

        // Sneaking while holding freezes the ship, and a plain right click then lets go. Over 20
        // ticks the frozen ship keeps its height.
        assertTrue(run("sneak on", "right").contains("§aObject frozen."));
        assertTrue(run("sneak off", "right").contains("§aObject released."));
        run("tick 20");
        assertEquals(held.y, api().getShipPos(ship).y, 0.05);
        // Sneak-right-clicking the frozen ship unfreezes it. Forty ticks later it has fallen back
        // to rest at 64.5.
        assertTrue(run("sneak on", "right", "sneak off").contains("§aObject unfrozen."));
        run("tick 40");
        Vector3f landed = api().getShipPos(ship);
        assertEquals(64.5, landed.y, 0.05);

        // The ship is grabbed at its landed centre and then thrown with a left click. It reaches a
        // speed near 50 along the look, which points mostly east, so x alone is over 45.
        run(String.format("look %f %f %f", landed.x, landed.y, landed.z), "right", "left");
        Vector3f velocity = api().getShipValues(ship).linearVelocity();
        assertEquals(50, velocity.length(), 1);
        assertTrue(velocity.x > 45);
    }

    @Test
    void breakingTheFloorUnderAShipLetsItFall() throws Throwable {
        PhysicsManager.PhysicsEntity ship = landedShip();
        Vector3f pos = api().getShipPos(ship);
        // The ship settles a little off the block grid, so every floor block under it is broken.
        for (int x = (int) Math.floor(pos.x - 0.5f); x <= (int) Math.floor(pos.x + 0.5f); x++) {
            // The floor cells lie at y 63, under the block whose bottom rests at 64.
            for (int z = (int) Math.floor(pos.z - 0.5f); z <= (int) Math.floor(pos.z + 0.5f); z++) run("break " + x + " 63 " + z);
        }
        run("tick 20");
        // After 20 ticks the centre must be below 64, half a block under its resting height of
        // 64.5. The message reports the actual y.
        assertTrue(api().getShipPos(ship).y < 64, "y " + api().getShipPos(ship).y);
    }
}
