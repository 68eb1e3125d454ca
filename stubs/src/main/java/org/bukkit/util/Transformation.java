// Stand-in (stubs/) for Bukkit's Transformation: how a display is translated, rotated and scaled
// (the right rotation, always none here, is not kept).
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    private final Vector3f translation, scale;
    private final Quaternionf leftRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
    }

    public Vector3f getTranslation() { return new Vector3f(translation); }
    public Quaternionf getLeftRotation() { return new Quaternionf(leftRotation); }
    public Vector3f getScale() { return new Vector3f(scale); }

    @Override
    public String toString() {
        return String.format("translation=(%.2f %.2f %.2f) rotation=(%.2f %.2f %.2f %.2f) scale=%.2f", translation.x, translation.y, translation.z,
                leftRotation.x, leftRotation.y, leftRotation.z, leftRotation.w, scale.x);
    }
}
