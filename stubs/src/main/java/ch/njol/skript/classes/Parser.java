// Stand-in (stubs/) for Skript's Parser: turns script text into a value and a value into text.
package ch.njol.skript.classes;

import ch.njol.skript.lang.ParseContext;

public abstract class Parser<T> {
    /** Null when the text is not a value of this type. */
    public T parse(String s, ParseContext context) { return null; }
    public abstract String toString(T o, int flags);
    public abstract String toVariableNameString(T o);
}
