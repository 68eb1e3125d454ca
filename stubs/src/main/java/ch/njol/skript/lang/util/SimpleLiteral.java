// Stand-in (stubs/) for Skript's SimpleLiteral: a value written in the line itself.
package ch.njol.skript.lang.util;

import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;

import org.bukkit.event.Event;

/**
 * Holds one value, gives it back for every event and accepts any init.
 */
public class SimpleLiteral<T> implements Expression<T> {
    private final T value;

    public SimpleLiteral(T value) { this.value = value; }

    @Override
    public boolean init(Expression<?>[] exprs, int matchedPattern, Kleenean isDelayed, SkriptParser.ParseResult parseResult) { return true; }
    @Override
    public T getSingle(Event e) { return value; }
    @Override
    public boolean isSingle() { return true; }
    @Override
    @SuppressWarnings("unchecked")
    public Class<? extends T> getReturnType() { return (Class<? extends T>) value.getClass(); }
    @Override
    public String toString(Event e, boolean debug) { return String.valueOf(value); }
}
