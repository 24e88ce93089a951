/* Stand-in of Bukkit's org.bukkit.scheduler.BukkitTask: a started task. */
package org.bukkit.scheduler;

public interface BukkitTask {
}
