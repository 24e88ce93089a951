/*
 * Keeps chat from players in a support session private to the pair. For such a sender, every
 * recipient except the sender and their partner is removed, and the format is replaced by the
 * template for the sender's role. Players who aren't in a session chat normally. The handler reads
 * Manager state from the asynchronous chat event.
 */
package me.dalmevan.livesupportchat.listener;

import java.util.HashSet;
import java.util.Set;

import me.dalmevan.livesupportchat.manager.Manager;
import me.dalmevan.livesupportchat.manager.SupportRole;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class LAsyncPlayerChatEvent implements Listener {

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        if (!Manager.isInSupportChat(p.getUniqueId().toString())) return;
        if (Manager.getRoleByUUID(p.getUniqueId().toString()) == SupportRole.SUPPORTER) {
            String supportedUuid = Manager.getSupportedUUID(p.getUniqueId().toString());
            // Recipients are copied before the filter runs, because removing from the live set
            // while streaming over it would throw ConcurrentModificationException.
            Set<Player> copy = new HashSet<>(e.getRecipients());
            // UUIDs are compared as strings, ignoring case. Only the sender and the supported
            // partner survive.
            copy.stream().filter(pl -> !pl.getUniqueId().toString().equalsIgnoreCase(p.getUniqueId().toString()) && !pl.getUniqueId().toString().equalsIgnoreCase(supportedUuid)).forEach(player -> {
                e.getRecipients().remove(player);
            });
            // The text becomes part of the format, so its % signs are doubled for String.format.
            e.setFormat(Manager.reformMessage(Manager.CHATFORMATSUPPORTER, p.getName(), e.getMessage().replace("%", "%%")));
        }else if (Manager.getRoleByUUID(p.getUniqueId().toString()) == SupportRole.SUPPORTED) {
            // The supported side looks up its partner through getSupporterUUID and filters in the
            // same way.
            String supporterUuid = Manager.getSupporterUUID(p.getUniqueId().toString());
            Set<Player> copy = new HashSet<>(e.getRecipients());
            copy.stream().filter(pl -> !pl.getUniqueId().toString().equalsIgnoreCase(p.getUniqueId().toString()) && !pl.getUniqueId().toString().equalsIgnoreCase(supporterUuid)).forEach(player -> {
                e.getRecipients().remove(player);
            });
            e.setFormat(Manager.reformMessage(Manager.CHATFORMATSUPPORTED, p.getName(), e.getMessage().replace("%", "%%")));
        }
    }
}
