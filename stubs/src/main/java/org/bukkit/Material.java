// Stand-in (stubs/) for Bukkit's Material: the blocks and items the jobs need.
package org.bukkit;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Orientable;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.Rotatable;
import org.bukkit.block.data.type.Slab;
import org.bukkit.block.data.type.Switch;

public enum Material {
    AIR(Kind.BLOCK), STONE(Kind.SOLID), DIRT(Kind.SOLID), OAK_PLANKS(Kind.SOLID), GLASS(Kind.SOLID),
    LIME_STAINED_GLASS(Kind.SOLID), OAK_LOG(Kind.SOLID, Orientable.class), STONE_SLAB(Kind.SOLID, Slab.class),
    OAK_STAIRS(Kind.SOLID, Directional.class, Bisected.class), FURNACE(Kind.SOLID, Directional.class),
    CHEST(Kind.SOLID, Directional.class), LEVER(Kind.BLOCK, Switch.class), STONE_BUTTON(Kind.BLOCK, Switch.class),
    NOTE_BLOCK(Kind.SOLID, Powerable.class), OBSERVER(Kind.SOLID_ALL_FACES, Directional.class),
    OAK_SIGN(Kind.BLOCK, Rotatable.class), REDSTONE_WIRE(Kind.BLOCK), REDSTONE(Kind.ITEM), BLAZE_ROD(Kind.ITEM);

    private enum Kind { ITEM, BLOCK, SOLID, SOLID_ALL_FACES }

    private final Kind kind;
    private final Class<?>[] dataTypes;

    Material(Kind kind, Class<?>... dataTypes) {
        this.kind = kind;
        this.dataTypes = dataTypes;
    }

    public boolean isBlock() { return kind != Kind.ITEM; }
    public boolean isSolid() { return kind == Kind.SOLID || kind == Kind.SOLID_ALL_FACES; }

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase().replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public BlockData createBlockData() { return createBlockData(new TreeMap<>()); }

    /**
     * Block data implements BlockData and this material's data types, and keeps each property set
     * through a setter (setFacing keeps "facing"), read back by its getter. A Directional of a block
     * that faces only sideways refuses UP and DOWN.
     */
    private BlockData createBlockData(TreeMap<String, Object> properties) {
        List<Class<?>> types = new ArrayList<>(List.of(dataTypes));
        types.add(BlockData.class);
        return (BlockData) Proxy.newProxyInstance(Material.class.getClassLoader(), types.toArray(new Class<?>[0]), (proxy, method, args) -> {
            String name = method.getName();
            switch (name) {
                case "getMaterial": return this;
                case "clone": return createBlockData(new TreeMap<>(properties));
                case "toString": return properties.isEmpty() ? name() : name() + properties;
                case "hashCode": return System.identityHashCode(proxy);
                // Two block data are equal only when they are the same object, unlike Bukkit,
                // where the same material and properties are enough.
                case "equals": return proxy == args[0];
                default:
            }
            String property = Character.toLowerCase(name.charAt(name.startsWith("is") ? 2 : 3)) + name.substring(name.startsWith("is") ? 3 : 4);
            // An unset property reads as null, or false for a boolean, where Bukkit's block data
            // always hold a default, such as a facing.
            if (!name.startsWith("set")) return properties.getOrDefault(property, method.getReturnType() == boolean.class ? false : null);
            if (name.equals("setFacing") && kind != Kind.SOLID_ALL_FACES && ((BlockFace) args[0]).getModY() != 0) {
                throw new IllegalArgumentException("Invalid face " + args[0] + " for " + name());
            }
            properties.put(property, args[0]);
            return null;
        });
    }
}
