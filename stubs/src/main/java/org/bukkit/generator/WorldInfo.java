// Stand-in (stubs/) for Bukkit's WorldInfo: what a generator is told of its world.
package org.bukkit.generator;

public interface WorldInfo {
    String getName();
}
