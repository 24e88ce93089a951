/*
 * Suggests the names of waiting players when a player with support permission tab-completes the
 * first argument of /sup or /support.
 */
package me.dalmevan.livesupportchat.listener;

import java.util.UUID;

import me.dalmevan.livesupportchat.manager.Manager;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.TabCompleteEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class LTabComplete implements Listener {

    @EventHandler
    public void onTabComplete(TabCompleteEvent e) {
        if(!(e.getSender() instanceof ProxiedPlayer))
            return;
        // Lowercasing makes the prefix check and the name match ignore case, while suggestions
        // keep the player's original name case.
        String cursor = e.getCursor().toLowerCase();
        ProxiedPlayer p = (ProxiedPlayer) e.getSender();
        if(!(cursor.startsWith("/sup ") || cursor.startsWith("/support ")))
            return;
        if(!Manager.isAllowedToSupport(p.getUniqueId().toString()))
            return;
        int lastSpaceIndex = cursor.lastIndexOf(' ');
        if(lastSpaceIndex >= 0) {
            String[] split = cursor.split(" ");
            // Two tokens means the cursor is on the first argument. For example, "/sup al" gives
            // filledName "al" and suggests each waiting online player whose name starts with al,
            // while "/sup kick al" has three tokens and gets nothing.
            if(split.length == 2) {
                String filledName = cursor.substring(lastSpaceIndex + 1);
                Manager.getToBeSupported().forEach(uuid -> {
                    ProxiedPlayer proxied = ProxyServer.getInstance().getPlayer(UUID.fromString(uuid));
                    // UUIDs whose player is no longer online are skipped.
                    if(proxied != null)
                        if(proxied.getName().toLowerCase().startsWith(filledName))
                            e.getSuggestions().add(proxied.getName());
                });
            }
        }
    }

}
