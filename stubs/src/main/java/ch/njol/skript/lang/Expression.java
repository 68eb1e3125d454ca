// Stand-in (stubs/) for Skript's Expression: a part of a line that gives a value.
package ch.njol.skript.lang;

import ch.njol.util.Kleenean;

import org.bukkit.event.Event;

public interface Expression<T> {
    boolean init(Expression<?>[] exprs, int matchedPattern, Kleenean isDelayed, SkriptParser.ParseResult parseResult);
    T getSingle(Event e);
    boolean isSingle();
    Class<? extends T> getReturnType();
    String toString(Event e, boolean debug);
}
