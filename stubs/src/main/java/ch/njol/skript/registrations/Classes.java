// Stand-in (stubs/) for Skript's Classes: the types scripts know, by code name. Besides the types
// plug-ins register, it knows `location` (X,Y,Z in the world `world`) and `vector` (X,Y,Z).
package ch.njol.skript.registrations;

import ch.njol.skript.classes.ClassInfo;
import ch.njol.skript.classes.Parser;
import ch.njol.skript.lang.ParseContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.util.Vector;

public class Classes {
    private static final Map<String, ClassInfo<?>> classInfos = new LinkedHashMap<>();

    static {
        // Skript registers location and vector among its own default types, not here; this stub
        // reads them from X,Y,Z text and always puts locations in the world named world.
        registerClass(coordinates(Location.class, "location", c -> new Location(Bukkit.getWorld("world"), c[0], c[1], c[2])));
        registerClass(coordinates(Vector.class, "vector", c -> new Vector(c[0], c[1], c[2])));
    }

    /**
     * A repeated code name silently replaces the earlier type here, while Skript refuses it.
     */
    public static void registerClass(ClassInfo<?> info) { classInfos.put(info.getCodeName(), info); }
    public static ClassInfo<?> getClassInfo(String codeName) { return classInfos.get(codeName); }

    /** Shows a value through the parser of the first type that holds it. */
    @SuppressWarnings("unchecked")
    public static String toString(Object value) {
        for (ClassInfo<?> info : classInfos.values()) {
            if (info.getC().isInstance(value)) return ((Parser<Object>) info.getParser()).toString(value, 0);
        }
        return String.valueOf(value);
    }

    private static <T> ClassInfo<T> coordinates(Class<T> type, String codeName, Function<double[], T> make) {
        return new ClassInfo<>(type, codeName).parser(new Parser<T>() {
            @Override
            public T parse(String s, ParseContext context) {
                String[] parts = s.split(",");
                if (parts.length != 3) return null;
                try {
                    return make.apply(new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2])});
                } catch (NumberFormatException e) {
                    return null;
                }
            }

            @Override
            public String toString(T o, int flags) { return o.toString(); }

            @Override
            public String toVariableNameString(T o) { return codeName + ":" + o; }
        });
    }
}
