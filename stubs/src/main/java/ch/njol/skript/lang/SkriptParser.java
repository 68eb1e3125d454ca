// Stand-in (stubs/) for Skript's parser: matches a line against the registered patterns and runs it.
package ch.njol.skript.lang;

import ch.njol.skript.classes.ClassInfo;
import ch.njol.skript.lang.util.SimpleLiteral;
import ch.njol.skript.registrations.Classes;
import ch.njol.util.Kleenean;

import java.util.ArrayList;
import java.util.List;

public class SkriptParser {
    public static class ParseResult {}

    private record Syntax(Class<?> type, String[] patterns) {}

    private static final List<Syntax> syntaxes = new ArrayList<>();

    public static void register(Class<?> type, String... patterns) { syntaxes.add(new Syntax(type, patterns)); }

    /**
     * Tries the patterns in the order registered. Words must match, and each %type% takes one word
     * that its type's parser accepts. An effect is executed; an expression's value is returned as
     * its type shows it.
     */
    public static String run(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        for (Syntax syntax : syntaxes) {
            for (int p = 0; p < syntax.patterns.length; p++) {
                Expression<?>[] exprs = match(syntax.patterns[p].split(" "), words);
                if (exprs == null) continue;
                Object element = syntax.type.getDeclaredConstructor().newInstance();
                if (element instanceof Effect effect) {
                    if (!effect.init(exprs, p, Kleenean.FALSE, new ParseResult())) continue;
                    effect.execute(null);
                    return "done: " + effect.toString(null, false);
                }
                Expression<?> expression = (Expression<?>) element;
                if (!expression.init(exprs, p, Kleenean.FALSE, new ParseResult())) continue;
                Object value = expression.getSingle(null);
                return value == null ? "nothing found" : Classes.toString(value);
            }
        }
        return "not understood: " + line;
    }

    /**
     * Unlike Skript's patterns, with optional parts, choices and multi-word expressions, a pattern
     * here matches word for word, ignoring case, and each %type% takes exactly one word that
     * becomes a literal.
     */
    private static Expression<?>[] match(String[] pattern, String[] words) {
        if (pattern.length != words.length) return null;
        List<Expression<?>> exprs = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("%") && pattern[i].endsWith("%")) {
                ClassInfo<?> info = Classes.getClassInfo(pattern[i].substring(1, pattern[i].length() - 1));
                Object value = info == null ? null : info.getParser().parse(words[i], ParseContext.DEFAULT);
                if (value == null) return null;
                exprs.add(new SimpleLiteral<>(value));
            } else if (!pattern[i].equalsIgnoreCase(words[i])) {
                return null;
            }
        }
        return exprs.toArray(new Expression<?>[0]);
    }
}
