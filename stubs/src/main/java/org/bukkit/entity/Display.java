// Stand-in (stubs/) for Bukkit's Display entity: keeps its billboard, durations and transformation.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

public abstract class Display extends Entity {
    /**
     * Bukkit also has VERTICAL, HORIZONTAL and CENTER; only FIXED here.
     */
    public enum Billboard { FIXED }

    private Billboard billboard;
    private int interpolationDuration, teleportDuration;
    private Transformation transformation;

    protected Display(Location location) { super(location, 0); }

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }
    public void setTeleportDuration(int ticks) { teleportDuration = ticks; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public Transformation getTransformation() { return transformation; }

    @Override
    public String toString() { return super.toString() + " " + transformation; }
}
