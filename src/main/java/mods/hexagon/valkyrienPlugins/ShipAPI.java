/*
 * Moves, rotates and queries ships through their JBullet rigid bodies, converting between JOML and
 * vecmath types. A static instance gives callers that do not hold the manager, such as the Skript
 * syntax, a way in. Local points are ship block coordinates that include the ship's com. Each
 * method subtracts com to get an offset from the rigid-body origin, so local point com maps
 * exactly onto the origin. Every setter writes both the body and its motion state and then wakes
 * the body.
 */
package mods.hexagon.valkyrienPlugins;

import com.bulletphysics.linearmath.Transform;

import java.util.List;
import java.util.UUID;

import javax.vecmath.Quat4f;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ShipAPI {
    /**
     * Set by the most recent constructor call and null before any. The Skript parser and effects
     * reach the API through it.
     */
    private static ShipAPI instance;
    private final PhysicsManager physicsManager;

    public ShipAPI(PhysicsManager physicsManager) {
        this.physicsManager = physicsManager;
        instance = this;
    }

    public static ShipAPI getInstance() {
        return instance;
    }

    public PhysicsManager.PhysicsEntity getShip(UUID uuid) {
        // Linear scan over the manager's list. Returns null when no entity has that UUID.
        for (PhysicsManager.PhysicsEntity entity : physicsManager.getEntities()) {
            if (entity.getUniqueId().equals(uuid)) return entity;
        }
        return null;
    }

    public List<PhysicsManager.PhysicsEntity> getAllShips() {
        return physicsManager.getEntities();
    }

    public void moveShipFromLocalPoint(PhysicsManager.PhysicsEntity ship, Vector3f localPoint, Vector3f worldTarget) {
        Transform tr = new Transform();
        ship.rigidBody.getWorldTransform(tr);
        
        // Offset of the local point from the centre of mass, rotated into world orientation.
        javax.vecmath.Vector3f worldPosOfLocal = new javax.vecmath.Vector3f(localPoint.x - ship.com.x, localPoint.y - ship.com.y, localPoint.z - ship.com.z);
        tr.basis.transform(worldPosOfLocal);
        
        // The origin is placed so that the rotated point lands on worldTarget. For example, com
        // (1,0,0) and local (3,0,0) with no rotation give an offset of (2,0,0), so target (10,5,0)
        // puts the origin at (8,5,0).
        tr.origin.set(worldTarget.x - worldPosOfLocal.x, worldTarget.y - worldPosOfLocal.y, worldTarget.z - worldPosOfLocal.z);
        
        ship.rigidBody.setWorldTransform(tr);
        // Writing the motion state keeps its copy in step with the body. activate(true) wakes a
        // sleeping body so the simulation picks up the new pose.
        ship.rigidBody.getMotionState().setWorldTransform(tr);
        ship.rigidBody.activate(true);
    }

    public void rotateShipFromLocalPoint(PhysicsManager.PhysicsEntity ship, Vector3f localPoint, Quaternionf rotation) {
        Transform tr = new Transform();
        ship.rigidBody.getWorldTransform(tr);
        
        javax.vecmath.Vector3f lp = new javax.vecmath.Vector3f(localPoint.x - ship.com.x, localPoint.y - ship.com.y, localPoint.z - ship.com.z);
        javax.vecmath.Vector3f worldPoint = new javax.vecmath.Vector3f(lp);
        // World position of the pivot under the old pose, taken before the orientation changes.
        tr.transform(worldPoint);
        
        Quat4f q = new Quat4f(rotation.x, rotation.y, rotation.z, rotation.w);
        // Replaces the orientation outright rather than composing it with the current one.
        tr.setRotation(q);
        
        javax.vecmath.Vector3f newLp = new javax.vecmath.Vector3f(lp);
        tr.basis.transform(newLp);
        // Moving the origin back by the offset rotated under the new orientation keeps the pivot
        // at the same world position.
        tr.origin.set(worldPoint.x - newLp.x, worldPoint.y - newLp.y, worldPoint.z - newLp.z);
        
        ship.rigidBody.setWorldTransform(tr);
        ship.rigidBody.getMotionState().setWorldTransform(tr);
        ship.rigidBody.activate(true);
    }

    public void setGlobalTransform(PhysicsManager.PhysicsEntity ship, Vector3f worldPos, Quaternionf rotation) {
        Transform tr = new Transform();
        // The identity start means only worldPos and the quaternion define the pose. worldPos
        // becomes the position of local point com.
        tr.setIdentity();
        
        tr.origin.set(worldPos.x, worldPos.y, worldPos.z);
        tr.setRotation(new Quat4f(rotation.x, rotation.y, rotation.z, rotation.w));
        
        ship.rigidBody.setWorldTransform(tr);
        ship.rigidBody.getMotionState().setWorldTransform(tr);
        ship.rigidBody.activate(true);
    }
    
    public Vector3f getShipPos(PhysicsManager.PhysicsEntity ship) {
        Transform tr = new Transform();
        ship.rigidBody.getWorldTransform(tr);
        return new Vector3f(tr.origin.x, tr.origin.y, tr.origin.z);
    }

    public Vector3f localToWorld(PhysicsManager.PhysicsEntity ship, Vector3f localPoint) {
        Transform tr = new Transform();
        ship.rigidBody.getWorldTransform(tr);
        javax.vecmath.Vector3f lp = new javax.vecmath.Vector3f(localPoint.x - ship.com.x, localPoint.y - ship.com.y, localPoint.z - ship.com.z);
        tr.transform(lp);
        return new Vector3f(lp.x, lp.y, lp.z);
    }

    public Vector3f worldToLocal(PhysicsManager.PhysicsEntity ship, Vector3f worldPoint) {
        Transform inv = new Transform();
        ship.rigidBody.getWorldTransform(inv);
        // The inverted body transform maps world points into com-relative space. Adding com back
        // undoes the offset that localToWorld subtracts, so the two methods are inverses.
        inv.inverse();
        
        javax.vecmath.Vector3f wp = new javax.vecmath.Vector3f(worldPoint.x, worldPoint.y, worldPoint.z);
        inv.transform(wp);
        
        return new Vector3f(wp.x + ship.com.x, wp.y + ship.com.y, wp.z + ship.com.z);
    }

    public ShipValues getShipValues(PhysicsManager.PhysicsEntity ship) {
        javax.vecmath.Vector3f linVel = new javax.vecmath.Vector3f();
        javax.vecmath.Vector3f angVel = new javax.vecmath.Vector3f();
        ship.rigidBody.getLinearVelocity(linVel);
        ship.rigidBody.getAngularVelocity(angVel);
        
        return new ShipValues(
            ship.offsets.size(),
            1.0f / ship.rigidBody.getInvMass(),
            new Vector3f(linVel.x, linVel.y, linVel.z),
            new Vector3f(angVel.x, angVel.y, angVel.z),
            ship.isFrozen()
        );
    }

    public record ShipValues(int blockCount, float mass, Vector3f linearVelocity, Vector3f angularVelocity, boolean isFrozen) {}
}
