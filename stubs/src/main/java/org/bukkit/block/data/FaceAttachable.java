// Stand-in (stubs/) for Bukkit's FaceAttachable block data.
package org.bukkit.block.data;

public interface FaceAttachable extends BlockData {
    enum AttachedFace { FLOOR, WALL, CEILING }

    void setAttachedFace(AttachedFace face);
}
