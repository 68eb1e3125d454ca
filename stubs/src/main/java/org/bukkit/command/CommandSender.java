// Stand-in (stubs/) for Bukkit's CommandSender: who runs a command and is told its answer.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
