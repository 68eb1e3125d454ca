/*
 * Registers Skript syntax for ships. This covers a "ship" type parsed from and stored by UUID, an
 * expression that finds the ship at a location, an effect to move a ship, and an effect to freeze
 * or unfreeze one. Every runtime path goes through ShipAPI.getInstance(), so register must only
 * run after ShipAPI has been constructed. Each syntax class stores its sub-expressions in init,
 * which Skript calls at parse time, and reads them per event in get or execute.
 */
package mods.hexagon.valkyrienPlugins;

import ch.njol.skript.Skript;
import ch.njol.skript.classes.ClassInfo;
import ch.njol.skript.classes.Parser;
import ch.njol.skript.lang.Effect;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.ExpressionType;
import ch.njol.skript.lang.ParseContext;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.skript.lang.util.SimpleExpression;
import ch.njol.skript.registrations.Classes;
import ch.njol.util.Kleenean;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.event.Event;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SkriptIntegration {

    public static void register() {
        // Makes PhysicsEntity usable as the Skript type "ship" in %ship% placeholders and
        // variables.
        Classes.registerClass(new ClassInfo<>(PhysicsManager.PhysicsEntity.class, "ship")
                .user("ships?")
                .name("Ship")
                .description("A Valkyrien physics ship.")
                .usage("ship")
                .parser(new Parser<PhysicsManager.PhysicsEntity>() {
                    @Override
                    @Nullable
                    public PhysicsManager.PhysicsEntity parse(String s, ParseContext context) {
                        // The text is parsed as a UUID and looked up through ShipAPI. Malformed
                        // text, or a missing ShipAPI instance, throws, and the exception becomes
                        // null, which Skript reads as no match.
                        try {
                            return ShipAPI.getInstance().getShip(UUID.fromString(s));
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    public String toString(PhysicsManager.PhysicsEntity ship, int flags) {
                        return "Ship[" + ship.getUniqueId().toString() + "]";
                    }

                    @Override
                    public String toVariableNameString(PhysicsManager.PhysicsEntity ship) {
                        // Key form used when a ship is stored in a Skript variable, built from its
                        // UUID.
                        return "ship:" + ship.getUniqueId().toString();
                    }
                }));

        Skript.registerExpression(ExprShipAt.class, PhysicsManager.PhysicsEntity.class, ExpressionType.COMBINED,
                "ship at %location%");

        Skript.registerEffect(EffMoveShip.class,
                "move ship %ship% to %location%",
                "move ship %ship% such that local point %vector% ends up at %location%");

        Skript.registerEffect(EffFreezeShip.class,
                "freeze ship %ship%",
                "unfreeze ship %ship%");
    }

    public static class ExprShipAt extends SimpleExpression<PhysicsManager.PhysicsEntity> {
        private Expression<Location> loc;

        @Override
        public boolean init(Expression<?>[] exprs, int matchedPattern, Kleenean isDelayed, SkriptParser.ParseResult parseResult) {
            loc = (Expression<Location>) exprs[0];
            // The cast matches the single %location% placeholder. Returning true accepts every
            // parse.
            return true;
        }

        @Override
        @Nullable
        protected PhysicsManager.PhysicsEntity[] get(Event e) {
            Location l = loc.getSingle(e);
            if (l == null) return null;
            // The first ship in list order whose isBlockAtLocal accepts the location wins, and
            // later ships are not tried.
            for (PhysicsManager.PhysicsEntity ship : ShipAPI.getInstance().getAllShips()) {
                if (ship.isBlockAtLocal(l)) {
                    return new PhysicsManager.PhysicsEntity[]{ship};
                }
            }
            // null also covers a location that no ship claims, so the script gets no value.
            return null;
        }

        @Override
        public boolean isSingle() {
            return true;
        }

        @Override
        public Class<? extends PhysicsManager.PhysicsEntity> getReturnType() {
            return PhysicsManager.PhysicsEntity.class;
        }

        @Override
        public String toString(@Nullable Event e, boolean debug) {
            return "ship at " + (loc != null ? loc.toString(e, debug) : "null");
        }
    }

    public static class EffMoveShip extends Effect {
        private Expression<PhysicsManager.PhysicsEntity> ship;
        private Expression<Location> target;
        private Expression<Vector> local;
        private int pattern;

        @Override
        protected void execute(Event e) {
            PhysicsManager.PhysicsEntity s = ship.getSingle(e);
            Location t = target.getSingle(e);
            if (s == null || t == null) return;

            // Pattern 0 passes an identity quaternion, so moving to a location also resets the
            // ship's rotation. The location's yaw and pitch play no part.
            if (pattern == 0) {
                ShipAPI.getInstance().setGlobalTransform(s, new Vector3f((float)t.getX(), (float)t.getY(), (float)t.getZ()), new Quaternionf());
            } else {
                Vector l = local.getSingle(e);
                if (l != null) {
                    // Coordinates are narrowed from double to float for the physics calls. If the
                    // vector expression yields nothing, the effect does nothing.
                    ShipAPI.getInstance().moveShipFromLocalPoint(s, new Vector3f((float)l.getX(), (float)l.getY(), (float)l.getZ()), new Vector3f((float)t.getX(), (float)t.getY(), (float)t.getZ()));
                }
            }
        }

        @Override
        public String toString(@Nullable Event e, boolean debug) {
            return "move ship";
        }

        @Override
        public boolean init(Expression<?>[] exprs, int matchedPattern, Kleenean isDelayed, SkriptParser.ParseResult parseResult) {
            ship = (Expression<PhysicsManager.PhysicsEntity>) exprs[0];
            pattern = matchedPattern;
            // Expression indices follow the placeholders of the matched pattern. Pattern 0 has
            // ship and location, while pattern 1 has ship, vector and location, so target sits at
            // index 1 or 2.
            if (matchedPattern == 0) {
                target = (Expression<Location>) exprs[1];
            } else {
                local = (Expression<Vector>) exprs[1];
                target = (Expression<Location>) exprs[2];
            }
            return true;
        }
    }

    public static class EffFreezeShip extends Effect {
        private Expression<PhysicsManager.PhysicsEntity> ship;
        private int pattern;

        @Override
        protected void execute(Event e) {
            PhysicsManager.PhysicsEntity s = ship.getSingle(e);
            if (s != null) {
                // Pattern 0 is "freeze ship", so it passes true, and pattern 1 passes false.
                s.setFrozen(pattern == 0);
            }
        }
        
        @Override
        public String toString(@Nullable Event e, boolean debug) {
            return (pattern == 0 ? "freeze" : "unfreeze") + " ship";
        }

        @Override
        public boolean init(Expression<?>[] exprs, int matchedPattern, Kleenean isDelayed, SkriptParser.ParseResult parseResult) {
            ship = (Expression<PhysicsManager.PhysicsEntity>) exprs[0];
            pattern = matchedPattern;
            return true;
        }
    }
}
