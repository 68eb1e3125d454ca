/*
 * Checks what the physics code does each tick on a running server: ships falling and resting, the
 * look highlight, pushing players out of ships, shadow entities in physics_hall, and the hall's
 * slot layout. Most tests act through console lines and read the state back from ShipAPI, the
 * display entities and the hall world. The last test builds its own JBullet dynamics world and
 * ObjectHallManager and makes PhysicsEntity objects directly. This checks slot allocation, the
 * slot blocks and chunk force-loading without going through commands.
 */
package mods.hexagon.valkyrienPlugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class PhysicsManagerTest extends ServerTest {

    @Test
    void aSpawnedShipFallsAndRestsOnTheGroundWithItsDisplayOnIt() throws Throwable {
        // The spawn puts the centre at 0.5 65.5 3.5. In 40 ticks it falls one block and rests on
        // ground whose top is at 64.
        run("/vpl spawn stone", "look 0.5 70 30", "tick 40");
        Vector3f pos = api().getShipPos(api().getAllShips().get(0));
        assertEquals(64.5, pos.y, 0.02);
        Location display = displays("world").get(0).getLocation();
        // The display stands at the ship's centre. Its translation of -0.5 on each axis moves the
        // block model, whose origin is a corner, so the block is drawn centred on that point.
        assertEquals(0, pos.distance((float) display.getX(), (float) display.getY(), (float) display.getZ()), 1e-3);
        assertEquals(new Vector3f(-0.5f, -0.5f, -0.5f).distance(displays("world").get(0).getTransformation().getTranslation()), 0, 0.02);
    }

    @Test
    void theBlockLookedAtWithinFiveBlocksIsHighlighted() throws Throwable {
        landedShip();
        run("look 0.5 64.5 3.5", "tick");
        // The highlight is the only lime stained glass display. It is centred at the ship's
        // height, and its scale of 1.01 makes it a little larger than the block it covers.
        List<BlockDisplay> glass = displays("world").stream().filter(d -> d.getBlock().getMaterial() == Material.LIME_STAINED_GLASS).toList();
        assertEquals(1, glass.size());
        assertEquals(64.5, glass.get(0).getLocation().getY(), 0.02);
        assertEquals(1.01f, glass.get(0).getTransformation().getScale().x, 1e-6);
        // With the eyes turned away there is no highlight, only the ship's own display.
        run("look 0.5 70 30", "tick");
        assertEquals(1, displays("world").size());
        // Six blocks away the ray ends before the ship.
        run("tp 0.5 64 -3", "look 0.5 64.5 3.5", "tick");
        assertEquals(1, displays("world").size());
    }

    @Test
    void aPlayerInsideAShipIsPushedOutAtMostHalfABlockATick() throws Throwable {
        landedShip();
        Player steve = Bukkit.getServer().getPlayer();
        // At z 3.2 the player is inside the block, which spans z 3 to 4, while moving south at 1
        // and east at 0.2.
        run("tp 0.5 64 3.2");
        steve.setVelocity(new Vector(0.2, 0, 1));
        run("tick");
        // The least overlap is on z: 0.8 - 0.31, so the player goes north by that and stops moving south.
        assertEquals(2.71, steve.getLocation().getZ(), 0.02);
        assertEquals(0, steve.getVelocity().getZ(), 0.01);
        assertEquals(0.2, steve.getVelocity().getX(), 0.01);

        run("tp 0.5 64 3.5", "tick");
        // At z 3.5, the middle of the block, the push is capped, so the player moves exactly 0.5
        // in one tick.
        assertEquals(0.5, steve.getLocation().distance(new Location(steve.getWorld(), 0.5, 64, 3.5)), 1e-3);

        // The same place in another world holds no ship.
        Bukkit.createWorld(new WorldCreator("other"));
        run("tp 0.5 64 3.2 other", "tick");
        // Nothing pushes the player in the other world, so z stays at 3.2.
        assertEquals(3.2, steve.getLocation().getZ(), 1e-6);
    }

    @Test
    void entitiesNearAShipAreShadowedInTheHallUntilTheyAreGone() throws Throwable {
        landedShip();
        World world = Bukkit.getWorld("world");
        // The armor stand stands one block east of the ship's centre. Together with the player at
        // 0.5 64 2, it gives two shadows in the hall.
        Entity stand = world.spawnEntity(new Location(world, 1.5, 64, 3.5), EntityType.ARMOR_STAND);
        run("tp 0.5 64 2", "tick");
        List<Entity> shadows = Bukkit.getWorld("physics_hall").getEntities();
        assertEquals(2, shadows.size());
        // The first shadow is an invisible marker.
        assertTrue(shadows.get(0).toString().contains("marker=true invisible=true"));
        // Steve's feet sit 1.5 north of the block's centre and half a block below it.
        assertEquals("10000.00 100.00 -2.00", shadows.get(0).getLocation().toString());

        stand.remove();
        // Cleanup runs at most once every 5 seconds.
        Thread.sleep(5100);
        run("tick");
        // Once the stand is gone and the wait has passed, only the player's shadow is left.
        assertEquals(1, Bukkit.getWorld("physics_hall").getEntities().size());
    }

    @Test
    void hallSlotsStepAlongXAndEachCoversAHundredBlocks() {
        // A second ObjectHallManager shares the plugin's physics_hall world. With a bare JBullet
        // dynamics world, entities can be built directly instead of through /vpl spawn.
        ObjectHallManager hall = new ObjectHallManager(JavaPlugin.getPlugin(ValkyrienPlugins.class));
        World hallWorld = Bukkit.getWorld("physics_hall");
        assertSame(hallWorld, hall.getHallWorld());
        DefaultCollisionConfiguration configuration = new DefaultCollisionConfiguration();
        DiscreteDynamicsWorld dynamics = new DiscreteDynamicsWorld(new CollisionDispatcher(configuration), new DbvtBroadphase(), new SequentialImpulseConstraintSolver(), configuration);
        Location spawn = new Location(Bukkit.getWorld("world"), 0.5, 80.5, 0.5);
        // Each PhysicsEntity built with this hall takes a slot from it when it is constructed.
        PhysicsManager.PhysicsEntity first = new PhysicsManager.PhysicsEntity(spawn, Material.DIRT, dynamics, hall);
        PhysicsManager.PhysicsEntity second = new PhysicsManager.PhysicsEntity(spawn, Material.DIRT, dynamics, hall);

        // Slots step 100 along x from 10000, at y 100 and z 0, and each entity's block is set in
        // its slot cell.
        assertEquals(new ObjectHallManager.HallSlot(10000, 100, 0), hall.getSlot(first.getUniqueId()));
        assertEquals(new ObjectHallManager.HallSlot(10100, 100, 0), hall.getSlot(second.getUniqueId()));
        assertEquals(Material.DIRT, hallWorld.getBlockAt(10100, 100, 0).getType());
        // A slot covers x from 50 below its centre to 49 above it: 9950 to 10049 for the first
        // slot and from 10050 for the second. 9949, 10150 and the spawn point in world belong to
        // no slot.
        assertNull(hall.getEntityAt(new Location(hallWorld, 9949, 100, 0)));
        assertSame(first, hall.getEntityAt(new Location(hallWorld, 9950, 100, 0)));
        assertSame(first, hall.getEntityAt(new Location(hallWorld, 10049, 100, 0)));
        assertSame(second, hall.getEntityAt(new Location(hallWorld, 10050, 100, 0)));
        assertNull(hall.getEntityAt(new Location(hallWorld, 10150, 100, 0)));
        assertNull(hall.getEntityAt(spawn));

        // Removing the second entity frees its slot and clears its block to air. It also ends the
        // force-load of chunk 631 (10100 >> 4), while chunk 625 (10000 >> 4) stays loaded for the
        // first entity.
        second.remove();
        assertNull(hall.getEntityAt(new Location(hallWorld, 10100, 100, 0)));
        assertEquals(Material.AIR, hallWorld.getBlockAt(10100, 100, 0).getType());
        assertTrue(hallWorld.isChunkForceLoaded(10000 >> 4, 0));
        assertFalse(hallWorld.isChunkForceLoaded(10100 >> 4, 0));
    }
}
