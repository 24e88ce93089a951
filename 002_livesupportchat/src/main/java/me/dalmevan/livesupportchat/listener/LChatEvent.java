/*
 * Redirects ordinary chat from players in a support chat so that it reaches only their partner and
 * themselves, never the normal server chat. The sender's role decides which partner lookup and
 * which chat template are used.
 */
package me.dalmevan.livesupportchat.listener;

import java.util.UUID;

import me.dalmevan.livesupportchat.manager.Manager;
import me.dalmevan.livesupportchat.manager.SupportRole;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class LChatEvent implements Listener {

    @EventHandler
    public void onChat(ChatEvent e) {
        if(!(e.getSender() instanceof ProxiedPlayer))
            return;
        // Commands pass through untouched, so /sup close and other commands still work during a
        // support chat.
        if(e.isCommand())
            return;
        ProxiedPlayer p = (ProxiedPlayer) e.getSender();
        if(Manager.isInSupportChat(p.getUniqueId().toString())) {
            // Cancelling stops the message from going on to the server, so only the pair below
            // sees it.
            e.setCancelled(true);
            if(Manager.getRoleByUUID(p.getUniqueId().toString()) == SupportRole.SUPPORTER) {
                String supportedUuid = Manager.getSupportedUUID(p.getUniqueId().toString());
                ProxiedPlayer supported = ProxyServer.getInstance().getPlayer(UUID.fromString(supportedUuid));
                if(supported != null)
                    supported.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.CHATFORMATSUPPORTER, "", e.getMessage(), p.getName())));
                // The sender always gets an echo, even when the partner is offline and getPlayer
                // returned null.
                p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.CHATFORMATSUPPORTER, "", e.getMessage(), p.getName())));
            } else if(Manager.getRoleByUUID(p.getUniqueId().toString()) == SupportRole.SUPPORTED) {
                String supporterUuid = Manager.getSupporterUUID(p.getUniqueId().toString());
                ProxiedPlayer supporter = ProxyServer.getInstance().getPlayer(UUID.fromString(supporterUuid));
                if(supporter != null) {
                    // The supported player's name fills the second slot here, whereas with
                    // CHATFORMATSUPPORTER the supporter's name fills the fourth slot.
                    supporter.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.CHATFORMATSUPPORTED, p.getName(), e.getMessage(), "")));
                }
                p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.CHATFORMATSUPPORTED, p.getName(), e.getMessage(), "")));
            }
        }
    }

}
