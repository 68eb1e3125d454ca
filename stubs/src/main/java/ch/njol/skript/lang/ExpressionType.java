// Stand-in (stubs/) for Skript's ExpressionType.
package ch.njol.skript.lang;

public enum ExpressionType { SIMPLE, COMBINED }
