/* Stand-in of Bukkit's org.bukkit.Server: only the members that LiveSupportChat reaches. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(UUID id);

    /** The online player of that name, in any letter case, or null. */
    Player getPlayer(String name);

    Collection<? extends Player> getOnlinePlayers();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();
}
