/*
 * Simulates movable block structures with a JBullet rigid-body world that is stepped once per
 * server tick. Each structure is drawn as block display entities and mirrored into its own slot in
 * a separate hall world run by ObjectHallManager. Each tick adds static boxes for solid world
 * blocks near structures and drives grabbed structures toward their holders, then steps the
 * simulation. After the step it moves the displays, pushes creatures and items out of structures,
 * refreshes each player's aim highlight and copies nearby entities into the hall as armor-stand
 * shadows. Player clicks use raycast; edits go to hall blocks and come back through onBlockChange,
 * which updates the structure's offsets and collision shape. Offsets are hall coordinates relative
 * to the slot, and the body origin sits at their mean com, so a block's body-frame position is
 * always offset minus com.
 */
package mods.hexagon.valkyrienPlugins;

import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.vecmath.Matrix3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import org.bukkit.Axis;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.FaceAttachable;
import org.bukkit.block.data.Orientable;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.Rotatable;
import org.bukkit.block.data.type.Slab;
import org.bukkit.block.data.type.Switch;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;

public class PhysicsManager {

    private final JavaPlugin plugin;
    /**
     * Holds both the structure bodies and the static block boxes; gravity is set on y only.
     */
    private final DiscreteDynamicsWorld dynamicsWorld;
    /**
     * Walked every tick; an entity whose offsets become empty is disposed and dropped by the tick
     * loop.
     */
    private final List<PhysicsEntity> entities = new ArrayList<>();
    /**
     * One highlight display per player UUID, replaced whenever the aimed structure or block index
     * changes.
     */
    private final Map<UUID, HighlightInfo> playerHighlights = new HashMap<>();
    /**
     * Static boxes keyed by block coordinates plus world name, so equal coordinates in two worlds
     * stay distinct; record equality makes these value keys.
     */
    private final Map<BlockLocation, RigidBody> staticBlocks = new HashMap<>();
    private final ObjectHallManager hallManager;
    /**
     * At most one grabbed structure per player, with the eye-to-origin distance captured at grab
     * time.
     */
    private final Map<UUID, GrabInfo> grabbedEntities = new HashMap<>();

    private record BlockLocation(int x, int y, int z, String worldName) {}
    private record HighlightInfo(BlockDisplay display, PhysicsEntity entity, int blockIndex) {}
    private record GrabInfo(PhysicsEntity entity, float distance) {}

    /**
     * hitLocalPos is measured from the hit block's minimum corner in the body frame, so each
     * component lies in 0..1; fraction is the position along the eye-to-reach segment.
     */
    public record PhysicsRaycastResult(PhysicsEntity entity, int blockIndex, Vector3f hitNormalWorld, Vector3f hitLocalPos, float fraction) {}

    /**
     * Builds a standard Bullet world from a default collision configuration, a dispatcher, an
     * AABB-tree broadphase and a sequential impulse solver, then starts the tick loop at once, so
     * the manager is live as soon as it is constructed.
     */
    public PhysicsManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.hallManager = new ObjectHallManager(plugin);

        CollisionConfiguration collisionConfiguration = new DefaultCollisionConfiguration();
        CollisionDispatcher dispatcher = new CollisionDispatcher(collisionConfiguration);
        DbvtBroadphase broadphase = new DbvtBroadphase();
        SequentialImpulseConstraintSolver solver = new SequentialImpulseConstraintSolver();
        this.dynamicsWorld = new DiscreteDynamicsWorld(dispatcher, broadphase, solver, collisionConfiguration);
        // One block is one physics unit, so this is gravity in blocks per second squared.
        dynamicsWorld.setGravity(new Vector3f(0, -9.81f, 0));

        startTickLoop();
    }

    /**
     * Runs every tick, starting one tick after scheduling. Static boxes and grab velocities are
     * set before stepSimulation so they count in this step; displays are moved after it so they
     * show the new poses; pushing, highlights and shadows then read the updated transforms.
     */
    private void startTickLoop() {
        new BukkitRunnable() {
            @Override
            public void run() {
                updateNearbyStaticBlocks();
                updateGrabbedEntities();
                // 0.05 s matches one 20 Hz server tick; with Bullet's default 1/60 s internal step
                // this is about three substeps, capped at ten.
                dynamicsWorld.stepSimulation(0.05f, 10);

                // An explicit iterator lets empty entities be dropped while looping; remove()
                // first frees the body, displays, shadows and hall slot.
                Iterator<PhysicsEntity> it = entities.iterator();
                while (it.hasNext()) {
                    PhysicsEntity entity = it.next();
                    if (entity.isEmpty()) {
                        entity.remove();
                        it.remove();
                        continue;
                    }
                    entity.update();
                }

                handleAllCollisions();
                updateHighlights();
                updateShadowEntities();
            }
        }.runTaskTimer(plugin, 1, 1);
    }

    /**
     * Works as a proportional controller: velocity = 10 × (target − body origin). An object 2
     * blocks short of its target gets 20 blocks/s, and the speed shrinks as it closes in. Entries
     * for players who are offline are skipped but kept.
     */
    private void updateGrabbedEntities() {
        for (Map.Entry<UUID, GrabInfo> entry : grabbedEntities.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player == null || !player.isOnline()) continue;

            GrabInfo info = entry.getValue();
            PhysicsEntity entity = info.entity;
            // Location.add changes the eye location and returns it; the look direction is a unit
            // vector, so the target sits exactly info.distance along the view line.
            Location targetLoc = player.getEyeLocation().add(player.getLocation().getDirection().multiply(info.distance));
            
            Transform tr = new Transform();
            entity.rigidBody.getWorldTransform(tr);

            Vector3f diff = new Vector3f((float) targetLoc.getX(), (float) targetLoc.getY(), (float) targetLoc.getZ());
            diff.sub(tr.origin);
            
            // "Grabby gun" logic: apply velocity towards target
            float force = 10.0f;
            // Scaling the offset, not using a fixed speed, means a body already at the target gets
            // zero velocity and does not overshoot.
            diff.scale(force);
            entity.rigidBody.setLinearVelocity(diff);
            
            // Also zero the angular velocity to keep it stable
            entity.rigidBody.setAngularVelocity(new Vector3f(0, 0, 0));
            // Wakes the body so Bullet integrates the velocity just set.
            entity.rigidBody.activate(true);
        }
    }

    /**
     * Keeps a static box for each solid world block within a 5×5×5 cube around any structure block
     * centre. It first gathers the wanted cells, then drops boxes no longer wanted, then adds
     * missing ones, so the set follows moving structures. World cells that a structure block
     * currently overlaps get no box.
     */
    private void updateNearbyStaticBlocks() {
        Set<BlockLocation> activeNearby = new HashSet<>();
        for (PhysicsEntity entity : entities) {
            if (entity.bukkitWorld == null) continue;
            Transform tr = new Transform();
            entity.rigidBody.getWorldTransform(tr);

            for (PhysicsEntity.BlockOffset off : entity.offsets) {
                // World position of the block centre: offset minus com in the body frame, carried
                // through the body's world transform.
                Vector3f bPos = new Vector3f(off.x - entity.com.x, off.y - entity.com.y, off.z - entity.com.z);
                tr.transform(bPos);
                // Math.floor instead of a cast so negative coordinates round down: -0.3 gives cell
                // -1, not 0.
                int bx = (int) Math.floor(bPos.x), by = (int) Math.floor(bPos.y), bz = (int) Math.floor(bPos.z);
                // Two cells either side on each axis gives 125 cells per structure block; the set
                // removes duplicates shared by neighbouring blocks.
                for (int x = bx - 2; x <= bx + 2; x++)
                    for (int y = by - 2; y <= by + 2; y++)
                        for (int z = bz - 2; z <= bz + 2; z++)
                            activeNearby.add(new BlockLocation(x, y, z, entity.bukkitWorld.getName()));
            }
        }

        // Boxes outside the wanted set leave both the physics world and the map.
        Iterator<Map.Entry<BlockLocation, RigidBody>> it = staticBlocks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockLocation, RigidBody> entry = it.next();
            if (!activeNearby.contains(entry.getKey())) {
                dynamicsWorld.removeRigidBody(entry.getValue());
                it.remove();
            }
        }

        // Only cells without a box yet are looked up, so an existing box is not rebuilt each tick.
        for (BlockLocation bl : activeNearby) {
            if (!staticBlocks.containsKey(bl)) {
                World w = Bukkit.getWorld(bl.worldName);
                if (w == null) continue;
                Block b = w.getBlockAt(bl.x, bl.y, bl.z);
                // Air and other non-solid blocks never become boxes.
                if (!b.getType().isSolid()) continue;

                // A cell overlapped by any structure block is skipped, so a structure does not sit
                // inside a static box at its own position.
                boolean insideAny = false;
                for (PhysicsEntity e : entities) {
                    if (e.isBlockAtLocal(b.getLocation())) {
                        insideAny = true;
                        break;
                    }
                }
                if (!insideAny) {
                    createStaticBlock(bl, w);
                }
            }
        }
    }

    /**
     * Mass 0 makes Bullet treat the body as static. The 0.5 half extents centred at the cell
     * corner plus 0.5 fill exactly that one cell.
     */
    private void createStaticBlock(BlockLocation bl, World w) {
        CollisionShape shape = new BoxShape(new Vector3f(0.5f, 0.5f, 0.5f));
        Transform t = new Transform();
        t.setIdentity();
        t.origin.set(bl.x + 0.5f, bl.y + 0.5f, bl.z + 0.5f);
        RigidBody body = new RigidBody(new RigidBodyConstructionInfo(0.0f, new DefaultMotionState(t), shape, new Vector3f(0, 0, 0)));
        body.setFriction(0.8f);
        dynamicsWorld.addRigidBody(body);
        staticBlocks.put(bl, body);
    }

    /**
     * Raycasts 5 blocks for each online player. A hit gets one lime glass display laid over the
     * hit block; a miss removes the player's display. A new display is spawned only when the
     * target structure or block index changes; otherwise the existing one is moved.
     */
    private void updateHighlights() {
        // A player who has left is not in the loop below, so their highlight is removed here.
        playerHighlights.entrySet().removeIf(entry -> {
            if (Bukkit.getPlayer(entry.getKey()) != null) return false;
            if (entry.getValue().display != null) entry.getValue().display.remove();
            return true;
        });
        for (Player player : Bukkit.getOnlinePlayers()) {
            PhysicsRaycastResult result = raycast(player, 5.0);
            if (result != null) {
                HighlightInfo info = playerHighlights.get(player.getUniqueId());
                // A null entry, or one for another block, means the old display is removed and a
                // fresh one is made.
                if (info == null || info.entity != result.entity || info.blockIndex != result.blockIndex) {
                    if (info != null && info.display != null) info.display.remove();
                    // Spawned at the player and moved onto the block just below.
                    BlockDisplay hd = (BlockDisplay) player.getWorld().spawnEntity(player.getLocation(), EntityType.BLOCK_DISPLAY);
                    if (hd == null) continue;

                    hd.setBlock(Material.LIME_STAINED_GLASS.createBlockData());
                    hd.setBillboard(Display.Billboard.FIXED);
                    hd.setInterpolationDuration(0);
                    hd.setTeleportDuration(0);
                    info = new HighlightInfo(hd, result.entity, result.blockIndex);
                    playerHighlights.put(player.getUniqueId(), info);
                }

                PhysicsEntity entity = result.entity;
                // Keeps the offsets lookup inside the list's bounds.
                if (info != null && info.display != null && result.blockIndex >= 0 && result.blockIndex < entity.offsets.size()) {
                    PhysicsEntity.BlockOffset offset = entity.offsets.get(result.blockIndex);
                    Transform trans = new Transform();
                    entity.rigidBody.getWorldTransform(trans);
                    Vector3f bwPos = new Vector3f(offset.x - entity.com.x, offset.y - entity.com.y, offset.z - entity.com.z);
                    trans.transform(bwPos);

                    Location loc = info.display.getLocation();
                    loc.set(bwPos.x, bwPos.y, bwPos.z);
                    loc.setYaw(0); loc.setPitch(0);
                    info.display.teleport(loc);

                    Quat4f rot = new Quat4f();
                    trans.getRotation(rot);
                    Quaternionf q = new Quaternionf(rot.x, rot.y, rot.z, rot.w);
                    // A scale a little above 1 puts the glass just outside the block's own faces.
                    float s = 1.01f;
                    // The display draws its block from its origin to +s on each axis, so a −0.5·s
                    // shift, rotated by q, centres the scaled cube on the block centre. With
                    // identity rotation the cube spans −0.505 to 0.505 around the teleported
                    // point.
                    org.joml.Vector3f translation = new org.joml.Vector3f(-0.5f * s, -0.5f * s, -0.5f * s);
                    q.transform(translation);
                    info.display.setTransformation(new Transformation(translation, q, new org.joml.Vector3f(s, s, s), new Quaternionf()));
                }
            } else {
                HighlightInfo info = playerHighlights.remove(player.getUniqueId());
                if (info != null && info.display != null) info.display.remove();
            }
        }
    }

    /**
     * Skips the hall world, spectators, and any entity that is neither living nor a dropped item.
     */
    private void handleAllCollisions() {
        for (World world : Bukkit.getWorlds()) {
            if (world.equals(hallManager.getHallWorld())) continue;
            for (Entity entity : world.getEntities()) {
                if ((entity instanceof Player player && player.getGameMode() == GameMode.SPECTATOR) ||
                        (!(entity instanceof LivingEntity) && !(entity instanceof Item))) continue;
                processEntityCollision(entity);
            }
        }
    }

    /**
     * Pushes an entity out of structure blocks along each block's shallowest overlap axis in the
     * body frame. The test point is the entity's feet raised by half its height (0.9 for players).
     * Pushes from all overlapping blocks are summed, turned to world space, capped at length 0.5
     * and applied by teleport. Velocity heading into the structure is then removed.
     */
    private void processEntityCollision(Entity entity) {
        Location loc = entity.getLocation();
        // Players use a fixed 0.9 instead of half their height.
        float heightOffset = (entity instanceof Player) ? 0.9f : (float) entity.getHeight() / 2.0f;
        Vector3f pPos = new Vector3f((float) loc.getX(), (float) loc.getY() + heightOffset, (float) loc.getZ());

        for (PhysicsEntity physicsEntity : entities) {
            // Only a physics entity in the same world can push it.
            if (!entity.getWorld().equals(physicsEntity.bukkitWorld)) continue;
            Transform trans = new Transform();
            physicsEntity.rigidBody.getWorldTransform(trans);
            Transform invTrans = new Transform(trans);
            invTrans.inverse();

            Vector3f localPPos = new Vector3f(pPos);
            invTrans.transform(localPPos);

            Vector3f totalLocalPush = new Vector3f(0, 0, 0);
            boolean collidedWithEntity = false;

            for (PhysicsEntity.BlockOffset offset : physicsEntity.offsets) {
                float lx = offset.x - physicsEntity.com.x, ly = offset.y - physicsEntity.com.y, lz = offset.z - physicsEntity.com.z;
                float ldx = localPPos.x - lx, ldy = localPPos.y - ly, ldz = localPPos.z - lz;

                // Test half extents grow with height: a 1.8-tall player gets hh = 1.8·0.7+0.3 =
                // 1.56, while hw stays 0.8.
                float hw = 0.8f, hh = (float) entity.getHeight() * 0.7f + 0.3f;
                if (Math.abs(ldx) < hw && Math.abs(ldy) < hh && Math.abs(ldz) < hw) {
                    collidedWithEntity = true;
                    float ox = hw - Math.abs(ldx), oy = hh - Math.abs(ldy), oz = hw - Math.abs(ldz);
                    Vector3f currentLocalPush = new Vector3f(0, 0, 0);
                    // Example: ldx 0.6, ldy 0.2, ldz 0.1 gives ox 0.2, oy 1.36, oz 0.7, so the
                    // push is +0.2 on x. When the smallest overlaps tie, neither strict test
                    // passes and the z branch is taken.
                    if (ox < oy && ox < oz) currentLocalPush.x = Math.signum(ldx) * ox;
                    else if (oy < ox && oy < oz) currentLocalPush.y = Math.signum(ldy) * oy;
                    else currentLocalPush.z = Math.signum(ldz) * oz;
                    totalLocalPush.add(currentLocalPush);
                }
            }

            // Only the body's rotation turns the push into world space, since a push is a
            // direction and takes no translation.
            if (collidedWithEntity) {
                Vector3f worldPush = new Vector3f(totalLocalPush);
                trans.basis.transform(worldPush);
                Location tp = entity.getLocation();
                tp.add(worldPush.x, worldPush.y, worldPush.z);

                float maxPushDistance = 0.5f;
                // Example: two blocks each pushing 0.4 on x sum to 0.8, which is clamped to 0.5
                // along the same direction.
                if (worldPush.lengthSquared() > maxPushDistance * maxPushDistance) {
                    worldPush.normalize();
                    worldPush.scale(maxPushDistance);
                    tp = entity.getLocation();
                    tp.add(worldPush.x, worldPush.y, worldPush.z);
                }
                entity.teleport(tp);

                Vector vel = entity.getVelocity();
                Vector pDir = new Vector(worldPush.x, worldPush.y, worldPush.z).normalize();
                double dot = vel.dot(pDir);
                // A negative dot means the entity is moving into the structure; subtracting
                // dot·pDir removes only that part. A velocity of (0,−1,0) with an upward push
                // becomes (0,0,0), while sideways motion is kept.
                if (dot < 0) {
                    vel.subtract(pDir.multiply(dot));
                    entity.setVelocity(vel);
                }
            }
        }
    }

    /**
     * For each structure with a hall slot, finds nearby non-display entities and converts each
     * into the body frame. An entity within 2 blocks of any block centre gets an armor-stand
     * shadow at the same spot relative to the hall copy. Shadow cleanup runs after, throttled.
     */
    private void updateShadowEntities() {
        for (PhysicsEntity entity : entities) {
            ObjectHallManager.HallSlot slot = hallManager.getSlot(entity.getUniqueId());
            if (slot == null) continue;

            Transform trans = new Transform();
            entity.rigidBody.getWorldTransform(trans);
            Transform invTrans = new Transform(trans);
            invTrans.inverse();

            Location worldCenter = new Location(entity.bukkitWorld, trans.origin.x, trans.origin.y, trans.origin.z);
            // The three sizes are half extents, so the search box is 20 blocks wide on each axis
            // around the body origin.
            Collection<Entity> nearby = entity.bukkitWorld.getNearbyEntities(worldCenter, 10, 10, 10);

            for (Entity e : nearby) {
                if (e instanceof BlockDisplay || e.getWorld().equals(hallManager.getHallWorld())) continue;

                Vector3f localPos = new Vector3f((float) e.getLocation().getX(), (float) e.getLocation().getY(), (float) e.getLocation().getZ());
                invTrans.transform(localPos);

                boolean nearBlock = false;
                for (PhysicsEntity.BlockOffset off : entity.offsets) {
                    float lx = off.x - entity.com.x, ly = off.y - entity.com.y, lz = off.z - entity.com.z;
                    float dx = localPos.x - lx, dy = localPos.y - ly, dz = localPos.z - lz;
                    // Compares squared distance to 4 to test a 2-block radius without a square
                    // root.
                    if (dx*dx + dy*dy + dz*dz < 4.0f) {
                        nearBlock = true;
                        break;
                    }
                }

                if (nearBlock) {
                    // Adding com back turns body-frame coordinates into the slot-relative offset
                    // space used by toLocation; an entity at the body origin maps to com.
                    entity.getOrCreateShadow(e, hallManager.getHallWorld()).teleport(slot.toLocation(hallManager.getHallWorld(), localPos.x + entity.com.x, localPos.y + entity.com.y, localPos.z + entity.com.z));
                }
            }
            // Runs for each structure each tick but exits early within its 5-second throttle.
            entity.cleanupShadows();
        }
    }

    /**
     * Turns the eye-to-reach segment into each structure's frame with the inverse world transform,
     * so every block becomes an axis-aligned unit box and a slab test works. Returns null when
     * nothing lies within distance.
     */
    public PhysicsRaycastResult raycast(Player player, double distance) {
        Location eye = player.getEyeLocation();
        Vector3f from = new Vector3f((float) eye.getX(), (float) eye.getY(), (float) eye.getZ());
        Vector dir = eye.getDirection();
        Vector3f to = new Vector3f((float) (eye.getX() + dir.getX() * distance), (float) (eye.getY() + dir.getY() * distance), (float) (eye.getZ() + dir.getZ() * distance));

        PhysicsRaycastResult bestResult = null;
        // Starting at 1.0 keeps only hits within the requested distance, and only the nearest
        // block over all entities in the player's world.
        float minFraction = 1.0f;

        for (PhysicsEntity entity : entities) {
            if (!player.getWorld().equals(entity.bukkitWorld)) continue;
            Transform trans = new Transform();
            entity.rigidBody.getWorldTransform(trans);
            Transform invTrans = new Transform(trans);
            invTrans.inverse();

            Vector3f localFrom = new Vector3f(from);
            invTrans.transform(localFrom);
            Vector3f localTo = new Vector3f(to);
            invTrans.transform(localTo);

            // The loop index becomes blockIndex, which callers use to reach offsets and displays.
            for (int i = 0; i < entity.offsets.size(); i++) {
                PhysicsEntity.BlockOffset off = entity.offsets.get(i);
                float lx = off.x - entity.com.x, ly = off.y - entity.com.y, lz = off.z - entity.com.z;
                
                // Box bounds are the block centre ±0.5 in the body frame.
                float fraction = intersectRayBox(localFrom, localTo, lx - 0.5f, ly - 0.5f, lz - 0.5f, lx + 0.5f, ly + 0.5f, lz + 0.5f);
                if (fraction >= 0 && fraction < minFraction) {
                    minFraction = fraction;
                    Vector3f hitPosLocal = new Vector3f();
                    // interpolate gives from + fraction·(to − from), the hit point in the body
                    // frame.
                    hitPosLocal.interpolate(localFrom, localTo, fraction);
                    
                    Vector3f blockLocalHit = new Vector3f(hitPosLocal);
                    blockLocalHit.x -= (lx - 0.5f);
                    blockLocalHit.y -= (ly - 0.5f);
                    blockLocalHit.z -= (lz - 0.5f);

                    // The normal is found in the body frame, then turned by the rotation alone,
                    // since a direction takes no translation.
                    Vector3f localNormal = calculateBoxNormal(hitPosLocal, lx, ly, lz);
                    Vector3f worldNormal = new Vector3f(localNormal);
                    trans.basis.transform(worldNormal);

                    bestResult = new PhysicsRaycastResult(entity, i, worldNormal, blockLocalHit, fraction);
                }
            }
        }
        return bestResult;
    }

    /**
     * Slab method on the segment parameter t, which is 0 at from and 1 at to. Per axis, t1 and t2
     * are where the ray crosses the two planes; tmin keeps the latest entry and tmax the earliest
     * exit. Example: from x −2 to x 2 (d 4) against −0.5..0.5 gives t 0.375 and 0.625, so the hit
     * is at 0.375 if the other axes agree.
     */
    private float intersectRayBox(Vector3f from, Vector3f to, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        float dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        float tmin = -1e9f, tmax = 1e9f;

        float[] min = {minX, minY, minZ}, max = {maxX, maxY, maxZ}, f = {from.x, from.y, from.z}, d = {dx, dy, dz};

        for (int i = 0; i < 3; i++) {
            // A near-zero direction component would divide by almost zero; that axis instead
            // rejects the box when the start lies outside its slab.
            if (Math.abs(d[i]) > 1e-6f) {
                float t1 = (min[i] - f[i]) / d[i], t2 = (max[i] - f[i]) / d[i];
                tmin = Math.max(tmin, Math.min(t1, t2));
                tmax = Math.min(tmax, Math.max(t1, t2));
            } else if (f[i] < min[i] || f[i] > max[i]) return -1;
        }

        // tmax ≥ 0 drops boxes wholly behind the start. A start inside the box returns 0; callers
        // drop t ≥ 1 as past the reach.
        if (tmax >= tmin && tmax >= 0) return Math.max(0, tmin);
        return -1;
    }

    /**
     * Picks the axis on which the hit point is farthest from the block centre; on a unit box the
     * face hit has that component at ±0.5. Ties, such as |dx| equal to |dy| at an edge, fall
     * through to the z branch.
     */
    private Vector3f calculateBoxNormal(Vector3f hit, float cx, float cy, float cz) {
        float dx = hit.x - cx;
        float dy = hit.y - cy;
        float dz = hit.z - cz;
        
        float absX = Math.abs(dx);
        float absY = Math.abs(dy);
        float absZ = Math.abs(dz);
        
        if (absX > absY && absX > absZ) return new Vector3f(Math.signum(dx), 0, 0);
        if (absY > absX && absY > absZ) return new Vector3f(0, Math.signum(dy), 0);
        return new Vector3f(0, 0, Math.signum(dz));
    }

    /**
     * Returns the live list that the tick loop iterates.
     */
    public List<PhysicsEntity> getEntities() { return entities; }

    /**
     * Clears grabs and highlights as well, so none can still refer to a removed entity.
     */
    public void removeAllEntities() {
        // Each entity frees its body, displays, shadows and hall slot before the list is emptied.
        for (PhysicsEntity e : entities) e.remove();
        entities.clear();
        for (RigidBody b : staticBlocks.values()) dynamicsWorld.removeRigidBody(b);
        staticBlocks.clear();
        grabbedEntities.clear();
        for (HighlightInfo info : playerHighlights.values()) if (info.display != null) info.display.remove();
        playerHighlights.clear();
    }

    /**
     * Creates a one-block structure at loc; the constructor allocates its hall slot and adds its
     * body to the world.
     */
    public void spawnPhysicsBlock(Location loc, Material material) {
        entities.add(new PhysicsEntity(loc, material, dynamicsWorld, hallManager));
    }

    /**
     * If the player holds a grab, throws it at 50 blocks/s along the look direction and releases
     * it. Otherwise breaks the block aimed at within 5 blocks by setting its hall copy to air.
     * Returns true only when one of these happened.
     */
    public boolean handleLeftClick(Player player) {
        GrabInfo info = grabbedEntities.get(player.getUniqueId());
        if (info != null) {
            // Throw it!
            Vector dir = player.getLocation().getDirection();
            Vector3f force = new Vector3f((float)dir.getX(), (float)dir.getY(), (float)dir.getZ());
            force.scale(50.0f);
            info.entity.rigidBody.setLinearVelocity(force);
            grabbedEntities.remove(player.getUniqueId());
            return true;
        }

        // Breaking needs a hall slot; a structure without one is left alone and false is returned.
        PhysicsRaycastResult res = raycast(player, 5.0);
        if (res != null) {
            PhysicsEntity.BlockOffset off = res.entity.offsets.get(res.blockIndex);
            ObjectHallManager.HallSlot slot = hallManager.getSlot(res.entity.getUniqueId());
            if (slot != null) {
                Location hallLoc = slot.toLocation(hallManager.getHallWorld(), off.x, off.y, off.z);
                // Air is set with physics updates on, and onBlockChange then removes the matching
                // offset and rebuilds the shape.
                hallLoc.getBlock().setType(Material.AIR, true);
                onBlockChange(hallLoc);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the face whose unit direction has the largest dot product with dir. The −2 start is
     * below any dot of a unit vector, so the first face checked always counts. Example: (0.2, 0.9,
     * 0.1) gives UP.
     */
    private BlockFace getClosestFace(Vector3f dir) {
        float max = -2.0f;
        BlockFace best = BlockFace.NORTH;
        // On an exact tie the earlier face in this order is kept.
        for (BlockFace face : new BlockFace[]{BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN}) {
            float dot = dir.x * face.getModX() + dir.y * face.getModY() + dir.z * face.getModZ();
            if (dot > max) {
                max = dot;
                best = face;
            }
        }
        return best;
    }

    /**
     * The transpose of an orthonormal rotation matrix is its inverse, so this turns the look
     * direction into the body frame, with no translation.
     */
    private Vector3f getLocalDir(Player player, PhysicsEntity entity) {
        Transform worldTrans = new Transform();
        entity.rigidBody.getWorldTransform(worldTrans);
        // Copies the basis so the body's transform is not changed.
        Matrix3f invBasis = new Matrix3f(worldTrans.basis);
        invBasis.transpose();
        
        Vector playerDir = player.getLocation().getDirection();
        Vector3f localDir = new Vector3f((float) playerDir.getX(), (float) playerDir.getY(), (float) playerDir.getZ());
        invBasis.transform(localDir);
        return localDir;
    }

    /**
     * Two modes, chosen by the held item's display name. The manipulator reaches 10 blocks:
     * sneaking toggles freeze, otherwise an existing grab is released or the aimed structure is
     * grabbed. Other items reach 5 blocks: not sneaking, they use containers, switches and
     * powerable blocks in the hall; otherwise they place the held block against the face hit.
     */
    public boolean handleRightClick(Player player, Material material) {
        ItemStack item = player.getInventory().getItemInMainHand();
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        // The comparison includes the colour code prefix, so only a name with that exact
        // formatting counts.
        boolean isManipulator = meta != null && "§6Object Manipulator".equals(meta.getDisplayName());

        if (isManipulator) {
            PhysicsRaycastResult res = raycast(player, 10.0);
            // Sneaking with nothing aimed falls through to release or grab.
            if (player.isSneaking() && res != null) {
                res.entity.setFrozen(!res.entity.isFrozen());
                player.sendMessage("§aObject " + (res.entity.isFrozen() ? "frozen" : "unfrozen") + ".");
                return true;
            }
            if (grabbedEntities.containsKey(player.getUniqueId())) {
                grabbedEntities.remove(player.getUniqueId());
                player.sendMessage("§aObject released.");
                return true;
            }
            if (res != null) {
                Transform tr = new Transform();
                res.entity.rigidBody.getWorldTransform(tr);
                // Distance is measured to the body origin, the same point updateGrabbedEntities
                // drives to the target.
                float dist = (float) player.getEyeLocation().distance(new Location(player.getWorld(), tr.origin.x, tr.origin.y, tr.origin.z));
                grabbedEntities.put(player.getUniqueId(), new GrabInfo(res.entity, dist));
                player.sendMessage("§aObject grabbed.");
                return true;
            }
            return false;
        }

        // From here on the hall copy, not the display, is read and changed.
        PhysicsRaycastResult res = raycast(player, 5.0);
        if (res != null) {
            PhysicsEntity.BlockOffset off = res.entity.offsets.get(res.blockIndex);
            ObjectHallManager.HallSlot slot = hallManager.getSlot(res.entity.getUniqueId());
            if (slot == null) return false;
            
            Location clickedHallLoc = slot.toLocation(hallManager.getHallWorld(), off.x, off.y, off.z);
            Block clickedBlock = clickedHallLoc.getBlock();

            // Interaction logic
            boolean isInteractable = clickedBlock.getState() instanceof InventoryHolder || 
                                     clickedBlock.getBlockData() instanceof Switch || 
                                     clickedBlock.getBlockData() instanceof Powerable;

            if (!player.isSneaking() && isInteractable) {
                if (clickedBlock.getState() instanceof InventoryHolder ih) {
                    // Opens the hall block's own inventory, so contents live in the hall world.
                    player.openInventory(ih.getInventory());
                    return true;
                }
                // After the toggle, onBlockChange copies the new data to the display through
                // syncOrAddFromHall.
                if (clickedBlock.getBlockData() instanceof Switch sw) {
                    sw.setPowered(!sw.isPowered());
                    clickedBlock.setBlockData(sw, true);
                    onBlockChange(clickedHallLoc);
                    return true;
                }
                if (clickedBlock.getBlockData() instanceof Powerable pow) {
                    pow.setPowered(!pow.isPowered());
                    clickedBlock.setBlockData(pow, true);
                    onBlockChange(clickedHallLoc);
                    return true;
                }
            }

            // The redstone item is not a block material, so it is let through here and mapped to
            // wire below.
            if (material != null && (material.isBlock() || material == Material.REDSTONE)) {
                // Calculate target local coordinates
                Transform wt = new Transform();
                res.entity.rigidBody.getWorldTransform(wt);
                Matrix3f invBasis = new Matrix3f(wt.basis);
                invBasis.transpose();
                Vector3f localNormal = new Vector3f(res.hitNormalWorld);
                invBasis.transform(localNormal);

                // Target cell is the clicked offset plus the rounded body-frame normal. Clicking
                // the top of offset (2,0,1) with normal (0,1,0) gives (2,1,1). Rounding removes
                // float error left after the rotation round trip.
                float targetLx = off.x + Math.round(localNormal.x);
                float targetLy = off.y + Math.round(localNormal.y);
                float targetLz = off.z + Math.round(localNormal.z);

                Location targetHallLoc = slot.toLocation(hallManager.getHallWorld(), targetLx, targetLy, targetLz);
                // Only air cells are filled; an occupied cell leaves the method to return false.
                if (targetHallLoc.getBlock().getType() == Material.AIR) {
                    // Update material if redstone
                    Material toPlace = (material == Material.REDSTONE) ? Material.REDSTONE_WIRE : material;
                    
                    // Wire is placed with default data, skipping the facing logic below.
                    if (toPlace == Material.REDSTONE_WIRE) {
                        targetHallLoc.getBlock().setType(toPlace, true);
                    } else {
                        // Create BlockData and set properties
                        BlockData data = Bukkit.createBlockData(toPlace);
                        BlockFace faceClicked = getClosestFace(localNormal);
                        // The player's look direction in the body frame, snapped to an axis.
                        BlockFace playerFacing = getClosestFace(getLocalDir(player, res.entity));

                        if (data instanceof Directional directional) {
                            // Faces the block toward the player. If the block rejects that facing,
                            // the clicked face is tried, and if that fails too the default facing
                            // is kept.
                            try { directional.setFacing(playerFacing.getOppositeFace()); } 
                            catch (IllegalArgumentException e) {
                                try { directional.setFacing(faceClicked); } catch (IllegalArgumentException ignored) {}
                            }
                        }
                        // Clicking a top face gives the bottom half, a bottom face the top half;
                        // on a side face the half follows hit height, with hitLocalPos.y above 0.5
                        // giving TOP.
                        if (data instanceof Bisected bisected) {
                            if (faceClicked == BlockFace.UP) bisected.setHalf(Bisected.Half.BOTTOM);
                            else if (faceClicked == BlockFace.DOWN) bisected.setHalf(Bisected.Half.TOP);
                            else bisected.setHalf(res.hitLocalPos.y > 0.5f ? Bisected.Half.TOP : Bisected.Half.BOTTOM);
                        }
                        // Top and bottom clicks mount on the floor or ceiling. A side click mounts
                        // on the wall and resets facing to the clicked face, overriding the
                        // player-based facing set above.
                        if (data instanceof FaceAttachable attachable) {
                            if (faceClicked == BlockFace.UP) attachable.setAttachedFace(FaceAttachable.AttachedFace.FLOOR);
                            else if (faceClicked == BlockFace.DOWN) attachable.setAttachedFace(FaceAttachable.AttachedFace.CEILING);
                            else {
                                attachable.setAttachedFace(FaceAttachable.AttachedFace.WALL);
                                if (data instanceof Directional directional) {
                                    try { directional.setFacing(faceClicked); } catch (Exception ignored) {}
                                }
                            }
                        }
                        // The axis follows the clicked face normal: up or down gives Y, north or
                        // south gives Z, east or west gives X.
                        if (data instanceof Orientable orientable) {
                            if (faceClicked.getModY() != 0) orientable.setAxis(Axis.Y);
                            else if (faceClicked.getModZ() != 0) orientable.setAxis(Axis.Z);
                            else orientable.setAxis(Axis.X);
                        }
                        // Rotatable blocks face the player, as Directional ones do first.
                        if (data instanceof Rotatable rotatable) {
                            rotatable.setRotation(playerFacing.getOppositeFace());
                        }
                        // Same rule as Bisected, with clicked face and hit height choosing TOP or
                        // BOTTOM.
                        if (data instanceof Slab slab) {
                            if (faceClicked == BlockFace.UP) slab.setType(Slab.Type.BOTTOM);
                            else if (faceClicked == BlockFace.DOWN) slab.setType(Slab.Type.TOP);
                            else slab.setType(res.hitLocalPos.y > 0.5f ? Slab.Type.TOP : Slab.Type.BOTTOM);
                        }
                        
                        // Apply to hall world
                        targetHallLoc.getBlock().setBlockData(data, true);
                    }
                    // Runs after both branches, so the new hall block becomes a structure block
                    // with a display and a rebuilt shape.
                    onBlockChange(targetHallLoc);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared entry point for a changed block. If the hall manager maps the location to a
     * structure, the block becomes slot-relative offsets: air removes that offset, anything else
     * updates or adds it. Otherwise it is a world block, and its static box is added or removed.
     * Null locations or worlds are ignored.
     */
    public void onBlockChange(Location loc) {
        if (loc == null || loc.getWorld() == null) return;
        PhysicsEntity e = hallManager.getEntityAt(loc);
        if (e != null) {
            ObjectHallManager.HallSlot slot = hallManager.getSlot(e.getUniqueId());
            // Offset coordinates are block coordinates minus the slot origin, the inverse of
            // slot.toLocation.
            float lx = loc.getBlockX() - slot.x(), ly = loc.getBlockY() - slot.y(), lz = loc.getBlockZ() - slot.z();
            Block block = loc.getBlock();
            if (block.getType() == Material.AIR) e.removeBlockByOffset(lx, ly, lz);
            else e.syncOrAddFromHall(lx, ly, lz, block.getBlockData());
        } else {
            BlockLocation bl = new BlockLocation(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), loc.getWorld().getName());
            Block block = loc.getBlock();
            // Same rule as updateNearbyStaticBlocks: a new solid block gets a box unless a
            // structure overlaps it. A box far from every structure is dropped again on the next
            // tick, as it is outside the wanted set.
            if (block.getType().isSolid()) {
                if (!staticBlocks.containsKey(bl)) {
                    boolean insideAny = false;
                    for (PhysicsEntity pe : entities) { if (pe.isBlockAtLocal(loc)) { insideAny = true; break; } }
                    if (!insideAny) createStaticBlock(bl, loc.getWorld());
                }
            } else {
                // A block that is no longer solid loses any box at that cell.
                RigidBody b = staticBlocks.remove(bl);
                if (b != null) dynamicsWorld.removeRigidBody(b);
            }
        }
    }

    /**
     * One structure: a compound rigid body, one display per block, the block offsets, and com, the
     * mean offset at which the body origin sits. displays.get(i) shows offsets.get(i);
     * addBlockInternal and removeBlock keep both lists in step. Shadows are keyed by the UUID of
     * the entity they copy.
     */
    public static class PhysicsEntity {
        private final UUID uuid = UUID.randomUUID();
        protected final RigidBody rigidBody;
        protected final List<BlockDisplay> displays = new ArrayList<>();
        protected final List<BlockOffset> offsets = new ArrayList<>();
        /**
         * Starts at zero and is reset by recalculatePhysics to the mean of the offsets.
         */
        protected final Vector3f com = new Vector3f(0, 0, 0);
        private final DiscreteDynamicsWorld world;
        private final World bukkitWorld;
        private final ObjectHallManager hallManager;
        private final Map<UUID, Entity> shadowEntities = new HashMap<>();
        /**
         * Millisecond time of the last shadow cleanup, used for the 5-second throttle.
         */
        private long lastShadowCleanup = 0;
        /**
         * When set, recalculatePhysics gives the body zero mass so Bullet treats it as static.
         */
        private boolean frozen = false;

        public static class BlockOffset {
            public float x, y, z;
            public BlockOffset(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
        }

        /**
         * The body starts at loc with identity rotation, mass 1 and an empty compound shape.
         * DISABLE_DEACTIVATION stops it from sleeping. The CCD threshold and swept-sphere radius
         * turn on continuous collision for fast motion against the one-block static boxes.
         */
        public PhysicsEntity(Location loc, Material mat, DiscreteDynamicsWorld world, ObjectHallManager hallManager) {
            this.world = world;
            this.bukkitWorld = loc.getWorld();
            this.hallManager = hallManager;

            Transform t = new Transform();
            t.setIdentity();
            t.origin.set((float) loc.getX(), (float) loc.getY(), (float) loc.getZ());

            this.rigidBody = new RigidBody(new RigidBodyConstructionInfo(1.0f, new DefaultMotionState(t), new CompoundShape(), new Vector3f(0, 0, 0)));
            // A body that never sleeps still reacts when nearby boxes or grab velocities change.
            this.rigidBody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
            this.rigidBody.setDamping(0.05f, 0.1f);
            this.rigidBody.setCcdMotionThreshold(0.1f);
            this.rigidBody.setCcdSweptSphereRadius(0.2f);
            
            // The slot is allocated before the first block, whose addBlockInternal writes into the
            // hall through setBlockInHall.
            hallManager.allocateSlot(this);

            addBlockInternal(0, 0, 0, mat.createBlockData());
            world.addRigidBody(rigidBody);
            // With a single block at offset (0,0,0), com stays zero and the shift is zero, so the
            // body stays at loc and gets mass 1.
            recalculatePhysics();
        }

        public UUID getUniqueId() { return uuid; }
        public boolean isFrozen() { return frozen; }
        public void setFrozen(boolean frozen) { this.frozen = frozen; recalculatePhysics(); }

        /**
         * Takes a block's corner location in this entity's world, moves to its centre, converts
         * into this body's frame and matches any block, at offset minus com in that frame, within
         * 0.7 on every axis.
         */
        public boolean isBlockAtLocal(Location loc) {
            // Blocks in another world never match.
            if (!loc.getWorld().equals(bukkitWorld)) return false;
            Transform inv = new Transform();
            rigidBody.getWorldTransform(inv);
            inv.inverse();
            // Adding 0.5 moves from the block's corner to its centre before converting into the
            // body frame.
            Vector3f lp = new Vector3f((float) loc.getX() + 0.5f, (float) loc.getY() + 0.5f, (float) loc.getZ() + 0.5f);
            inv.transform(lp);
            for (BlockOffset off : offsets) {
                if (Math.abs(lp.x - (off.x - com.x)) < 0.7f && Math.abs(lp.y - (off.y - com.y)) < 0.7f && Math.abs(lp.z - (off.z - com.z)) < 0.7f) return true;
            }
            return false;
        }

        /**
         * Spawns the display at the world origin; update moves it to its place on the next tick.
         * The offset is recorded only after the spawn succeeds, so the two lists stay aligned. The
         * shape is not rebuilt here; callers run recalculatePhysics.
         */
        private void addBlockInternal(float x, float y, float z, BlockData data) {
            if (bukkitWorld == null) return;
            // With no Bukkit world nothing is spawned or recorded.
            BlockDisplay d = (BlockDisplay) bukkitWorld.spawnEntity(new Location(bukkitWorld, 0, 0, 0), EntityType.BLOCK_DISPLAY);
            if (d == null) return;
            
            // Offsets are recorded in hall coordinates, matching what setBlockInHall receives.
            offsets.add(new BlockOffset(x, y, z));
            d.setBlock(data);
            d.setBillboard(Display.Billboard.FIXED);
            d.setInterpolationDuration(0);
            d.setTeleportDuration(0);
            displays.add(d);
            hallManager.setBlockInHall(this, x, y, z, data);
        }

        /**
         * Recomputes com as the mean offset and rebuilds the compound from unit boxes at offset
         * minus com. It then shifts the body origin by the com change, turned into world space, so
         * the blocks stay put. Example: adding (1,0,0) to a block at (0,0,0) moves com from 0 to
         * 0.5 on x; with identity rotation the origin moves +0.5 and the children sit at ±0.5, so
         * the first block does not move.
         */
        private void recalculatePhysics() {
            // An empty structure keeps its old shape; the tick loop disposes of it.
            if (offsets.isEmpty()) return;
            Vector3f newCom = new Vector3f(0, 0, 0);
            for (BlockOffset o : offsets) newCom.add(new Vector3f(o.x, o.y, o.z));
            newCom.scale(1.0f / offsets.size());

            // How far com moved, in offset space, used below to shift the body origin.
            Vector3f comShift = new Vector3f(newCom);
            comShift.sub(com);
            com.set(newCom);

            CompoundShape newCompound = new CompoundShape();
            for (BlockOffset o : offsets) {
                Transform lt = new Transform();
                lt.setIdentity();
                lt.origin.set(o.x - com.x, o.y - com.y, o.z - com.z);
                newCompound.addChildShape(lt, new BoxShape(new Vector3f(0.5f, 0.5f, 0.5f)));
            }

            Vector3f linVel = new Vector3f();
            Vector3f angVel = new Vector3f();
            rigidBody.getLinearVelocity(linVel);
            rigidBody.getAngularVelocity(angVel);

            // The body leaves the world while its shape and mass change and is added back at the
            // end; velocities taken just before are set again so an edit does not stop the motion.
            world.removeRigidBody(rigidBody);
            rigidBody.setCollisionShape(newCompound);

            // Turns the com shift into world space with the body's rotation before moving the
            // origin.
            Transform wt = new Transform();
            rigidBody.getWorldTransform(wt);
            Vector3f worldShift = new Vector3f(comShift);
            wt.basis.transform(worldShift);
            wt.origin.add(worldShift);
            rigidBody.setWorldTransform(wt);
            // The motion state is updated too, because update reads the pose from it; without this
            // the displays would show the old origin until the next step.
            rigidBody.getMotionState().setWorldTransform(wt);

            // Mass equals the block count. Frozen bodies get zero mass and zero inertia, which
            // Bullet treats as static.
            float mass = frozen ? 0.0f : offsets.size();
            Vector3f inertia = new Vector3f(0, 0, 0);
            if (!frozen) newCompound.calculateLocalInertia(mass, inertia);
            rigidBody.setMassProps(mass, inertia);
            rigidBody.updateInertiaTensor();

            rigidBody.setLinearVelocity(linVel);
            rigidBody.setAngularVelocity(angVel);
            world.addRigidBody(rigidBody);
            rigidBody.activate(true);
        }

        /**
         * Removes the first block whose offset is within 0.1 of the given one on every axis; no
         * match does nothing.
         */
        public void removeBlockByOffset(float lx, float ly, float lz) {
            for (int i = 0; i < offsets.size(); i++) {
                BlockOffset o = offsets.get(i);
                if (Math.abs(o.x - lx) < 0.1 && Math.abs(o.y - ly) < 0.1 && Math.abs(o.z - lz) < 0.1) {
                    removeBlock(i);
                    break;
                }
            }
        }

        /**
         * A matching offset only gets new display data and keeps the shape. A new offset adds a
         * block and rebuilds the physics.
         */
        public void syncOrAddFromHall(float lx, float ly, float lz, BlockData data) {
            boolean found = false;
            for (int i = 0; i < offsets.size(); i++) {
                BlockOffset o = offsets.get(i);
                if (Math.abs(o.x - lx) < 0.1 && Math.abs(o.y - ly) < 0.1 && Math.abs(o.z - lz) < 0.1) {
                    displays.get(i).setBlock(data);
                    found = true;
                    break;
                }
            }
            // Rebuild follows the add so com and mass include the new block.
            if (!found) { addBlockInternal(lx, ly, lz, data); recalculatePhysics(); }
        }

        /**
         * An index outside the display list is ignored. Removes the hall copy, the display and the
         * offset at the same index.
         */
        public void removeBlock(int i) {
            if (i < 0 || i >= displays.size()) return;
            BlockDisplay d = displays.get(i);
            BlockOffset o = offsets.get(i);
            hallManager.removeBlockInHall(this, o.x, o.y, o.z);
            if (d != null) d.remove();
            displays.remove(i);
            offsets.remove(i);
            // Removing the last block skips the rebuild; the tick loop then sees the entity empty
            // and disposes of it.
            if (!isEmpty()) recalculatePhysics();
        }

        /**
         * Frees the body, all displays and shadows, and returns the hall slot; called by the tick
         * loop for empty entities and by removeAllEntities.
         */
        public void remove() {
            world.removeRigidBody(rigidBody);
            for (BlockDisplay d : displays) if (d != null) d.remove();
            displays.clear();
            offsets.clear();
            for (Entity e : shadowEntities.values()) e.remove();
            shadowEntities.clear();
            hallManager.removeSlot(this);
        }

        public boolean isEmpty() { return offsets.isEmpty(); }

        /**
         * Returns the shadow for an entity, spawning a fresh armor stand when none exists or the
         * stored one is no longer valid. It is a marker, invisible, with gravity off, so it stays
         * where it is teleported.
         */
        public Entity getOrCreateShadow(Entity original, World hallWorld) {
            Entity shadow = shadowEntities.get(original.getUniqueId());
            // An invalid shadow is replaced under the same key.
            if (shadow == null || !shadow.isValid()) {
                ArmorStand as = (ArmorStand) hallWorld.spawnEntity(new Location(hallWorld, 0, 0, 0), EntityType.ARMOR_STAND);
                as.setMarker(true);
                as.setInvisible(true);
                as.setGravity(false);
                shadow = as;
                shadowEntities.put(original.getUniqueId(), shadow);
            }
            return shadow;
        }

        /**
         * Runs at most once every 5000 ms per structure and drops shadows whose original entity
         * Bukkit can no longer find. Shadows of entities that have only moved out of range are
         * kept.
         */
        public void cleanupShadows() {
            if (System.currentTimeMillis() - lastShadowCleanup < 5000) return;
            lastShadowCleanup = System.currentTimeMillis();
            // Each dropped shadow is removed from its world as well as from the map.
            shadowEntities.entrySet().removeIf(entry -> {
                if (Bukkit.getEntity(entry.getKey()) == null) { entry.getValue().remove(); return true; }
                return false;
            });
        }

        /**
         * Places each display at its block centre in the world and gives it the body's rotation
         * through its transformation.
         */
        public void update() {
            Transform tr = new Transform();
            // Reads the pose from the motion state, which recalculatePhysics also sets.
            rigidBody.getMotionState().getWorldTransform(tr);
            Quat4f rot = new Quat4f();
            tr.getRotation(rot);
            Quaternionf q = new Quaternionf(rot.x, rot.y, rot.z, rot.w);

            for (int i = 0; i < offsets.size() && i < displays.size(); i++) {
                BlockOffset o = offsets.get(i);
                BlockDisplay d = displays.get(i);
                if (d == null || !d.isValid()) continue;

                // Block centre in the body frame, then carried into world space by the full
                // transform.
                Vector3f bwPos = new Vector3f(o.x - com.x, o.y - com.y, o.z - com.z);
                tr.transform(bwPos);

                Location l = d.getLocation();
                l.set(bwPos.x, bwPos.y, bwPos.z);
                l.setYaw(0); l.setPitch(0); // Rotation is applied via the display transformation
                d.teleport(l);

                // The display draws its block from its origin to +1, so rotating a −0.5 shift by q
                // keeps the unit block centred on the teleported point at any rotation.
                org.joml.Vector3f translation = new org.joml.Vector3f(-0.5f, -0.5f, -0.5f);
                q.transform(translation);
                d.setTransformation(new Transformation(translation, q, new org.joml.Vector3f(1, 1, 1), new Quaternionf()));
            }
        }
    }
}
