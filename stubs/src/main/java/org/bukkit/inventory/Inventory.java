// Stand-in (stubs/) for Bukkit's Inventory: here only a title to show when it is opened.
package org.bukkit.inventory;

public class Inventory {
    private final String title;

    public Inventory(String title) { this.title = title; }

    @Override
    public String toString() { return title; }
}
