// Stand-in (stubs/) for Skript's Effect: a line that does something.
package ch.njol.skript.lang;

import ch.njol.util.Kleenean;

import org.bukkit.event.Event;

public abstract class Effect {
    public abstract boolean init(Expression<?>[] exprs, int matchedPattern, Kleenean isDelayed, SkriptParser.ParseResult parseResult);
    protected abstract void execute(Event e);
    public abstract String toString(Event e, boolean debug);
}
