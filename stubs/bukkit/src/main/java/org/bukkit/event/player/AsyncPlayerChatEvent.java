/* Stand-in of Bukkit's org.bukkit.event.player.AsyncPlayerChatEvent: who speaks, what, to whom, in which format. */
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent {
    private final Player player;
    private final String message;
    private final Set<Player> recipients;
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
        this.player = player;
        this.message = message;
        this.recipients = recipients;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public Set<Player> getRecipients() {
        return recipients;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Stores any format unchecked; Bukkit's setFormat tests it and throws on a bad one.
     */
    public void setFormat(String format) {
        this.format = format;
    }
}
