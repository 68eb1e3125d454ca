// Stand-in (stubs/) for Skript's Kleenean: true, false or unknown.
package ch.njol.util;

public enum Kleenean { FALSE, UNKNOWN, TRUE }
