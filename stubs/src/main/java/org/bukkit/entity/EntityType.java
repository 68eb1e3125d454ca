// Stand-in (stubs/) for Bukkit's EntityType: the entities the plug-in spawns.
package org.bukkit.entity;

public enum EntityType { BLOCK_DISPLAY, ARMOR_STAND }
