/*
 * When a player quits, they are removed from the queue and any support chat they are in is closed.
 */
package me.dalmevan.livesupportchat.listener;

import me.dalmevan.livesupportchat.manager.Manager;
import me.dalmevan.livesupportchat.manager.SupportRole;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class LPlayerQuitEvent implements Listener {

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        if (Manager.isInQueue(p.getUniqueId().toString())) {
            Manager.removeQueue(p.getUniqueId().toString());
        }
        if (Manager.isInSupportChat(p.getUniqueId().toString())) {
            SupportRole role = Manager.getRoleByUUID(p.getUniqueId().toString());
            // closeSupportChat is always given the supporter's UUID. When the supported player
            // quits, the supporter's UUID is looked up first.
            Manager.closeSupportChat(role == SupportRole.SUPPORTER ? p.getUniqueId().toString() : Manager.getSupporterUUID(p.getUniqueId().toString()));
        }
    }
}
