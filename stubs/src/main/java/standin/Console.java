// Stand-in (stubs/): the console start of the stand-in server. It starts the
// server, runs one verb per line from standard input until `stop` or the end of input, then stops.
package standin;

import ch.njol.skript.lang.SkriptParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Console {
    private static final CommandSender CONSOLE = message -> System.out.println("[Console] " + message);

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(line.trim());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }

    /** Runs one console line; tests start a Server and call this as main does. */
    public static void run(String line) throws Exception {
        if (line.isEmpty()) return;
        Player player = Bukkit.getServer().getPlayer();
        String[] w = line.split("\\s+");
        if (line.startsWith("/")) {
            command(player, line.substring(1).split("\\s+"));
            return;
        }
        switch (w[0]) {
            case "console" -> command(CONSOLE, Arrays.copyOfRange(w, 1, w.length));
            case "tab" -> {
                String[] words = line.substring(line.indexOf('/') + 1).split(" ", -1);
                PluginCommand command = findCommand(words[0]);
                if (command != null) System.out.println(command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length)));
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) Bukkit.getScheduler().tick();
            }
            case "tp" -> {
                Location at = player.getLocation();
                World world = w.length > 4 ? Bukkit.getWorld(w[4]) : at.getWorld();
                player.teleport(new Location(world, num(w, 1), num(w, 2), num(w, 3), at.getYaw(), at.getPitch()));
            }
            case "look" -> {
                Location eye = player.getEyeLocation();
                Vector toward = new Vector(num(w, 1) - eye.getX(), num(w, 2) - eye.getY(), num(w, 3) - eye.getZ());
                player.teleport(player.getLocation().setDirection(toward));
            }
            case "hold" -> player.getInventory().setItemInMainHand(w[1].equals("empty") ? null : new ItemStack(Material.matchMaterial(w[1])));
            case "sneak" -> player.setSneaking(w[1].equals("on"));
            case "left", "right" -> {
                ItemStack held = player.getInventory().getItemInMainHand();
                call(new PlayerInteractEvent(player, w[0].equals("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR,
                        held.getType() == Material.AIR ? null : held, EquipmentSlot.HAND));
            }
            case "place" -> {
                Block block = block(player.getWorld(), w);
                if (!call(new BlockPlaceEvent(block))) block.setType(Material.matchMaterial(w[4]), true);
            }
            case "break" -> {
                Block block = block(player.getWorld(), w);
                if (!call(new BlockBreakEvent(block))) block.setType(Material.AIR, true);
            }
            case "block" -> System.out.println(block(w.length > 4 ? Bukkit.getWorld(w[4]) : player.getWorld(), w).getBlockData());
            case "entities" -> {
                for (Entity entity : (w.length > 1 ? Bukkit.getWorld(w[1]) : player.getWorld()).getEntities()) System.out.println(entity);
            }
            case "skript" -> System.out.println(SkriptParser.run(line.substring("skript".length()).trim()));
            default -> System.out.println("unknown verb: " + w[0]);
        }
    }

    private static void command(CommandSender sender, String[] words) {
        PluginCommand command = findCommand(words[0]);
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private static PluginCommand findCommand(String label) {
        for (JavaPlugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (plugin.getCommand(label) != null) return plugin.getCommand(label);
        }
        return null;
    }

    /** Calls the event's handlers; true when one cancelled it. */
    private static boolean call(Event event) throws ReflectiveOperationException {
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private static Block block(World world, String[] w) {
        return world.getBlockAt((int) num(w, 1), (int) num(w, 2), (int) num(w, 3));
    }

    private static double num(String[] w, int i) { return Double.parseDouble(w[i]); }
}
