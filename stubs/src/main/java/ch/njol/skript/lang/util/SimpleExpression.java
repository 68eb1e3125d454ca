// Stand-in (stubs/) for Skript's SimpleExpression: an expression whose values come from get.
package ch.njol.skript.lang.util;

import ch.njol.skript.lang.Expression;

import org.bukkit.event.Event;

public abstract class SimpleExpression<T> implements Expression<T> {
    protected abstract T[] get(Event e);

    @Override
    public T getSingle(Event e) {
        T[] values = get(e);
        return values == null || values.length == 0 ? null : values[0];
    }
}
