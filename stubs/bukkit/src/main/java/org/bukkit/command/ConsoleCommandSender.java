/* Stand-in of Bukkit's org.bukkit.command.ConsoleCommandSender. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
