// Stand-in (stubs/) for Bukkit's LivingEntity.
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Location location, double height) { super(location, height); }
}
