/* Stand-in of Bukkit's org.bukkit.scheduler.BukkitScheduler: only asynchronous tasks. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
