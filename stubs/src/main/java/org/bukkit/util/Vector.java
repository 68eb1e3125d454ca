// Stand-in (stubs/) for Bukkit's Vector: a mutable 3D vector of doubles.
package org.bukkit.util;

/**
 * Unlike Bukkit's, equals is not overridden, so two vectors match only when they are the same
 * object.
 */
public class Vector implements Cloneable {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector subtract(Vector o) {
        x -= o.x;
        y -= o.y;
        z -= o.z;
        return this;
    }

    public Vector normalize() { return multiply(1 / Math.sqrt(dot(this))); }

    @Override
    public Vector clone() { return new Vector(x, y, z); }
}
