/*
 * Tests ShipAPI's lookups and transforms on ships made through console lines. The transform tests
 * freeze the two-block ship first, so gravity cannot move it between a call and the assertion that
 * reads it back. assertNear compares vectors within 1e-3 and prints both vectors on failure.
 */
package mods.hexagon.valkyrienPlugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ShipAPITest extends ServerTest {

    private static void assertNear(Vector3f expected, Vector3f actual) {
        assertEquals(0, expected.distance(actual), 1e-3, expected + " vs " + actual);
    }

    @Test
    void queriesFindShipsAndReadTheirValues() throws Throwable {
        PhysicsManager.PhysicsEntity ship = landedShip();
        assertSame(ship, api().getShip(ship.getUniqueId()));
        // An unknown UUID gives null.
        assertNull(api().getShip(UUID.randomUUID()));
        assertEquals(List.of(ship), api().getAllShips());
        assertEquals(64.5, api().getShipPos(ship).y, 0.02);
        ShipAPI.ShipValues values = api().getShipValues(ship);
        assertEquals(1, values.blockCount());
        // A resting one-block ship has mass 1, almost no speed and is not frozen.
        assertEquals(1, values.mass(), 1e-6);
        assertEquals(0, values.linearVelocity().length(), 0.05);
        assertFalse(values.isFrozen());

        ship.setFrozen(true);
        values = api().getShipValues(ship);
        assertTrue(values.isFrozen());
        // Once frozen, the ship reports infinite mass.
        assertEquals(Float.POSITIVE_INFINITY, values.mass());
    }

    @Test
    void movesPutTheShipWhereTheirCommentsSay() throws Throwable {
        PhysicsManager.PhysicsEntity ship = twoBlockShip();
        ship.setFrozen(true);
        // A quarter turn about y turns local +z into world +x.
        Quaternionf quarterTurn = new Quaternionf().rotateY((float) Math.PI / 2);

        // The centre of mass goes to the position, with the rotation as given.
        api().setGlobalTransform(ship, new Vector3f(5, 70, 5), quarterTurn);
        assertNear(new Vector3f(5, 70, 5), api().getShipPos(ship));
        run("tick");
        // After a tick the display's left rotation carries the same quarter turn.
        assertTrue(displays("world").get(0).getTransformation().getLeftRotation().equals(quarterTurn, 1e-4f));

        // The rotation stays, and the local point lands on the target.
        api().moveShipFromLocalPoint(ship, new Vector3f(0, 0, -1), new Vector3f(2, 70, 2));
        assertNear(new Vector3f(2, 70, 2), api().localToWorld(ship, new Vector3f(0, 0, -1)));
        // Local 0,0,-1 lies 0.5 along local -z from the centre, which the turn makes world -x.
        // With that point on 2,70,2, the centre ends at 2.5,70,2.
        assertNear(new Vector3f(2.5f, 70, 2), api().getShipPos(ship));

        // The rotation replaces the orientation, turning about the local point, which stays put.
        api().rotateShipFromLocalPoint(ship, new Vector3f(0, 0, -1), new Quaternionf());
        // Repeating the identity rotation must not turn the ship any further.
        api().rotateShipFromLocalPoint(ship, new Vector3f(0, 0, -1), new Quaternionf());
        assertNear(new Vector3f(2, 70, 2), api().localToWorld(ship, new Vector3f(0, 0, -1)));
        // Unturned, local 0,0,0 lies one block along +z from local 0,0,-1, so it sits at 2,70,3.
        assertNear(new Vector3f(2, 70, 3), api().localToWorld(ship, new Vector3f(0, 0, 0)));
    }

    @Test
    void localAndWorldConversionsUndoEachOther() throws Throwable {
        PhysicsManager.PhysicsEntity ship = twoBlockShip();
        ship.setFrozen(true);
        api().setGlobalTransform(ship, new Vector3f(5, 70, 5), new Quaternionf().rotateY((float) Math.PI / 2));
        // Offset 0,0,0 is half a block from the centre of mass, turned a quarter about y.
        assertNear(new Vector3f(5.5f, 70, 5), api().localToWorld(ship, new Vector3f(0, 0, 0)));
        Vector3f local = new Vector3f(1, 2, 3);
        // Converting 1,2,3 to world and back must return the same point.
        assertNear(local, api().worldToLocal(ship, api().localToWorld(ship, local)));
    }
}
