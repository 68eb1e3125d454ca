// Stand-in (stubs/) for Skript's main class: the plug-in named Skript, and its syntax registration.
package ch.njol.skript;

import ch.njol.skript.lang.Effect;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.ExpressionType;
import ch.njol.skript.lang.SkriptParser;

import org.bukkit.plugin.java.JavaPlugin;

public class Skript extends JavaPlugin {
    public static void registerEffect(Class<? extends Effect> type, String... patterns) {
        SkriptParser.register(type, patterns);
    }

    public static <E extends Expression<T>, T> void registerExpression(Class<E> type, Class<T> returnType, ExpressionType expressionType, String... patterns) {
        SkriptParser.register(type, patterns);
    }
}
