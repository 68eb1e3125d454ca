// Stand-in (stubs/) for Bukkit's ArmorStand: keeps its marker, invisible and gravity flags.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Keeps its flags only for toString; nothing here acts on them.
 */
public class ArmorStand extends LivingEntity {
    private boolean marker, invisible, gravity = true;

    public ArmorStand(Location location) { super(location, 1.975); }

    public void setMarker(boolean marker) { this.marker = marker; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }

    @Override
    public String toString() { return super.toString() + " marker=" + marker + " invisible=" + invisible + " gravity=" + gravity; }
}
