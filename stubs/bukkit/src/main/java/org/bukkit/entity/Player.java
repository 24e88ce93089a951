/* Stand-in of Bukkit's org.bukkit.entity.Player: only the members that LiveSupportChat calls. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    String getName();

    boolean hasPermission(String permission);
}
