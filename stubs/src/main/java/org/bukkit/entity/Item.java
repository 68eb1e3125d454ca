// Stand-in (stubs/) for Bukkit's dropped Item entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class Item extends Entity {
    public Item(Location location) { super(location, 0.25); }
}
