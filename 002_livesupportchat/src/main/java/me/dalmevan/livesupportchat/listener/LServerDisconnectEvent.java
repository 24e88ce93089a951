/*
 * On a proxy disconnect, drops the player from the support queue and closes any support chat they
 * were part of, whichever side they were on.
 */
package me.dalmevan.livesupportchat.listener;

import me.dalmevan.livesupportchat.manager.Manager;
import me.dalmevan.livesupportchat.manager.SupportRole;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class LServerDisconnectEvent implements Listener {

    @EventHandler
    public void onProxyQuit(PlayerDisconnectEvent e) {
        ProxiedPlayer p = e.getPlayer();
        if(Manager.isInQueue(p.getUniqueId().toString()))
            Manager.removeQueue(p.getUniqueId().toString());
        if(Manager.isInSupportChat(p.getUniqueId().toString())) {
            SupportRole role = Manager.getRoleByUUID(p.getUniqueId().toString());
            // closeSupportChat is keyed by the supporter's UUID, so for a leaving SUPPORTED player
            // the supporter is looked up first, just as /sup close passes the supporter's own
            // UUID.
            Manager.closeSupportChat(role == SupportRole.SUPPORTER ? p.getUniqueId().toString() : Manager.getSupporterUUID(p.getUniqueId().toString()));
        }
    }

}
