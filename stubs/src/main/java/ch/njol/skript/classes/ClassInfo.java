// Stand-in (stubs/) for Skript's ClassInfo: a type that scripts name by its code name.
package ch.njol.skript.classes;

public class ClassInfo<T> {
    private final Class<T> type;
    private final String codeName;
    private Parser<? extends T> parser;

    public ClassInfo(Class<T> type, String codeName) {
        this.type = type;
        this.codeName = codeName;
    }

    /** The descriptions are for Skript's documentation, which the stand-in does not make. */
    public ClassInfo<T> user(String... patterns) { return this; }
    public ClassInfo<T> name(String name) { return this; }
    public ClassInfo<T> description(String... description) { return this; }
    public ClassInfo<T> usage(String... usage) { return this; }

    public ClassInfo<T> parser(Parser<? extends T> parser) {
        this.parser = parser;
        return this;
    }

    public Class<T> getC() { return type; }
    public String getCodeName() { return codeName; }
    public Parser<? extends T> getParser() { return parser; }
}
