// Stand-in (stubs/) for a Bukkit entity: an id, a location in its world, a velocity and a height.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** The stand-in does not move entities by their velocity: it only keeps it. */
public abstract class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final double height;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean valid = true;

    protected Entity(Location location, double height) {
        this.location = location;
        this.height = height;
        location.getWorld().addEntity(this);
    }

    public UUID getUniqueId() { return uuid; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public double getHeight() { return height; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean isValid() { return valid; }

    public boolean teleport(Location to) {
        if (to.getWorld() != getWorld()) {
            getWorld().removeEntity(this);
            to.getWorld().addEntity(this);
        }
        location = to.clone();
        return true;
    }

    public void remove() {
        valid = false;
        getWorld().removeEntity(this);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + " " + uuid + " " + location; }
}
