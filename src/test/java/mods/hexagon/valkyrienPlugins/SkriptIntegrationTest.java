/*
 * Checks the Skript side through two paths: the parser registered for the code name ship, and
 * console skript lines that run ship expressions and effects. Results come back as printed text: a
 * found ship prints as Ship[uuid], and a miss prints "nothing found". Each test first builds its
 * ship with ServerTest's helpers, because the lines find ships by UUID or by block position.
 */
package mods.hexagon.valkyrienPlugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.njol.skript.classes.Parser;
import ch.njol.skript.lang.ParseContext;
import ch.njol.skript.registrations.Classes;

import org.bukkit.Bukkit;
import org.bukkit.WorldCreator;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class SkriptIntegrationTest extends ServerTest {

    @Test
    @SuppressWarnings("unchecked")
    void shipTypeIsParsedFromItsUuidShownAndStored() throws Throwable {
        PhysicsManager.PhysicsEntity ship = landedShip();
        Parser<PhysicsManager.PhysicsEntity> parser = (Parser<PhysicsManager.PhysicsEntity>) Classes.getClassInfo("ship").getParser();
        String id = ship.getUniqueId().toString();
        // The parser takes a ship's UUID text and gives null for any other text. Both the shown
        // form and the variable name carry the UUID.
        assertSame(ship, parser.parse(id, ParseContext.DEFAULT));
        assertNull(parser.parse("not-a-uuid", ParseContext.DEFAULT));
        assertEquals("Ship[" + id + "]", parser.toString(ship, 0));
        assertEquals("ship:" + id, parser.toVariableNameString(ship));
    }

    @Test
    void shipAtFindsTheShipWithABlockThere() throws Throwable {
        PhysicsManager.PhysicsEntity ship = twoBlockShip();
        run("tick");
        String found = "Ship[" + ship.getUniqueId() + "]\n";
        assertEquals(found, run("skript ship at 0,64,3"));
        // Positions are block cells. 0,64,3 is the stone's cell, and 0,64,2 is the planks' cell
        // north of it.
        assertEquals(found, run("skript ship at 0,64,2"));
        // Blocks sit at offset minus the centre of mass, so the air past the planks is no ship.
        assertEquals("nothing found\n", run("skript ship at 0,64,1"));
        // The cell two blocks above the stone holds no ship.
        assertEquals("nothing found\n", run("skript ship at 0,66,3"));
        // A ship in another world is not at the same place here.
        Bukkit.createWorld(new WorldCreator("other"));
        // This ship lands in cell 10,64,3 of the other world, three blocks south of where the
        // player stands.
        run("tp 10.5 64 0.5 other", "/vpl spawn stone", "tick 40");
        assertEquals("nothing found\n", run("skript ship at 10,64,3"));
    }

    @Test
    void moveEffectsPlaceTheShip() throws Throwable {
        PhysicsManager.PhysicsEntity ship = landedShip();
        run("skript move ship " + ship.getUniqueId() + " to 5,70,5");
        assertEquals(0, new Vector3f(5, 70, 5).distance(api().getShipPos(ship)), 1e-3);
        run("skript move ship " + ship.getUniqueId() + " such that local point 0,0,0 ends up at 5,66,5");
        // The first move puts the centre on the point. The second puts the given local point there
        // instead, so local 0,0,0 ends at 5,66,5.
        assertEquals(0, new Vector3f(5, 66, 5).distance(api().localToWorld(ship, new Vector3f())), 1e-3);
        // A malformed UUID makes the whole line fail, so only the "not understood" text is
        // printed.
        assertEquals("not understood: move ship not-a-uuid to 1,2,3\n", run("skript move ship not-a-uuid to 1,2,3"));
    }

    @Test
    void freezeKeepsTheShipInTheAirAndUnfreezeLetsItFall() throws Throwable {
        PhysicsManager.PhysicsEntity ship = landedShip();
        run("skript move ship " + ship.getUniqueId() + " to 0.5,70,3.5", "skript freeze ship " + ship.getUniqueId(), "tick 40");
        assertTrue(ship.isFrozen());
        // A frozen ship stays at 70 through 40 ticks.
        assertEquals(70, api().getShipPos(ship).y, 1e-3);
        run("skript unfreeze ship " + ship.getUniqueId(), "tick 40");
        assertFalse(ship.isFrozen());
        // Once unfrozen, it falls below 69 within 40 ticks.
        assertTrue(api().getShipPos(ship).y < 69);
    }
}
