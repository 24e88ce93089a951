/* Stand-in of Bukkit's org.bukkit.plugin.PluginManager: only listener registration. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
}
