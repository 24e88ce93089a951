/*
 * Handles the /sup command on the proxy by choosing an action from the argument count and the
 * first argument: queueing, taking a chat, listing, leaving, closing, kicking or reloading. All
 * state lives in the static Manager, and players are keyed everywhere by their UUID string.
 * Players with support permission take someone from the queue or name a player directly, while
 * other players join or leave the queue. Each reply is built by Manager.reformMessage from a
 * template and three fill-in strings, with empty strings in unused slots.
 */
package me.dalmevan.livesupportchat.commands;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import me.dalmevan.livesupportchat.manager.Manager;
import me.dalmevan.livesupportchat.manager.SupportRole;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.command.ConsoleCommandSender;

public class SupportCmd extends Command {

    public SupportCmd(String name, String perm, String[] aliases) {
        super(name, perm, aliases);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Console senders get no reply, because every branch below needs a player UUID.
        if(sender instanceof ConsoleCommandSender)
            return;
        ProxiedPlayer p = (ProxiedPlayer)sender;
        // /sup
        if(args.length == 0) {
            // has abilities to support people
            if(Manager.isAllowedToSupport(p.getUniqueId().toString())) {
                // are there people to support?
                if(Manager.anyToBeSupportedAvailable()) {
                    // is not currently in support chat
                    if(!Manager.isInSupportChat(p.getUniqueId().toString()))
                        Manager.getInSupportChat(p.getUniqueId().toString());
                } else {
                    // Reached when a supporter runs a bare /sup with an empty queue. A supporter
                    // who is already in a chat while players are waiting gets no reply at all.
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.NOBODYNEEDSUPPORT, "", "", "")));
                }
            } else {
                // is already in the support queue
                if(Manager.isInQueue(p.getUniqueId().toString())) {
                    // This check comes first, so a queued player hears about the queue even when
                    // no supporter is online.
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.PLAYERALREADYINSUPPORTQUEUE, "", "", "")));
                    return;
                }
                // are there even a supporters online?
                if(!Manager.isSupporterAvailable()) {
                    // Joining is refused while no supporter is available, so players cannot queue
                    // with nobody to answer.
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.NOSUPPORTERAVAILABLE, "", "", "")));
                    return;
                }
                // is player already in support chat?
                if(Manager.isInSupportChat(p.getUniqueId().toString())) {
                    // A player already talking to a supporter cannot queue again. Past this point,
                    // the anti-spam timer set by leave and kick blocks re-queuing only while the
                    // timer feature is enabled. Otherwise the player is queued straight away.
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.PLAYERALREADYINSUPPORTCHAT, "", "", "")));
                    return;
                }
                // antispam enabled?
                if(Manager.isSpamTimerEnabled()) {
                    // does the user already have a supportqueue timer
                    if(Manager.hasTimer(p.getUniqueId().toString()))
                        p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.NOSPAMSUPPORTTIMERMESSAGE, "", "", "")));
                    else
                        Manager.putInQueue(p.getUniqueId().toString());
                } else
                    Manager.putInQueue(p.getUniqueId().toString());
            }
        } else if(args.length == 1) {
            // /sup list
            if(args[0].equalsIgnoreCase("list")) {
                // Listing needs support permission. Each waiting UUID is resolved to the online
                // player's name and appended after the header template.
                if(Manager.isAllowedToSupport(p.getUniqueId().toString())) {
                    if(Manager.anyToBeSupportedAvailable()) {
                        // An AtomicReference serves as a mutable holder because the lambda cannot
                        // reassign a local String. For example, two waiting players give header +
                        // separator(name1) + separator(name2), sent as one message.
                        AtomicReference<String> message = new AtomicReference<>();
                        message.set(Manager.reformMessage(Manager.SUPPORTEDLISTBEGIN, "", "", ""));
                        Manager.getToBeSupported().forEach(toBeSupported -> message.set(message.get() + Manager.reformMessage(Manager.SUPPORTEDLISTSEPERATOR, ProxyServer.getInstance().getPlayer(UUID.fromString(toBeSupported)).getName(), "", "")));
                        p.sendMessage(TextComponent.fromLegacyText(message.get()));
                    } else
                        p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.NOBODYNEEDSUPPORT, "", "", "")));
                } else
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.NOPERMSFORCMD, "", "", "")));
                // /sup leave
            } else if(args[0].equalsIgnoreCase("leave")) {
                // Leaving is open to any queued player, not only to supporters.
                if(Manager.isInQueue(p.getUniqueId().toString())) {
                    Manager.removeQueue(p.getUniqueId().toString());
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.PLAYERLEAVESUPPORTQUEUE, "", "", "")));
                    // The timer starts once the player leaves the queue, so an immediate bare /sup
                    // gets the spam message while the timer feature is on.
                    Manager.addTimer(p.getUniqueId().toString());
                } else
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.PLAYERNOTINSUPPORTQUEUE, "", "", "")));
            } else if(args[0].equalsIgnoreCase("close")) {
                // Closing needs support permission and a current support chat. Even then, only the
                // SUPPORTER side may close, so a permitted player on the SUPPORTED side is
                // refused.
                if(Manager.isAllowedToSupport(p.getUniqueId().toString())) {
                    if(!Manager.isInSupportChat(p.getUniqueId().toString()))
                        p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.PLAYERISNTINSUPPORTCHAT, "", "", "")));
                    else {
                        if(Manager.getRoleByUUID(p.getUniqueId().toString()) == SupportRole.SUPPORTER)
                            Manager.closeSupportChat(p.getUniqueId().toString());
                        else
                            p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.SUPPORTEDCANTCLOSECHAT, "", "", "")));
                    }
                } else
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.NOPERMSFORCMD, "", "", "")));
                // reload
            } else if(args[0].equalsIgnoreCase("reload")) {
                // The RELOAD template is read only after load has run.
                if(Manager.isAllowedToReloadPlugin(p.getUniqueId().toString())) {
                    Manager.load();
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.RELOAD, "", "", "")));
                } else
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.NOPERMSFORCMD, "", "", "")));
                // /sup <player>
            } else {
                // Any other single argument is treated as a player name. Because list, leave,
                // close and reload are matched first, a player with one of those names cannot be
                // picked here.
                if(Manager.isAllowedToSupport(p.getUniqueId().toString())) {
                    String toBeSupported = args[0];
                    // Name lookup gives null for a player who is not online, and the typed name is
                    // echoed back.
                    ProxiedPlayer supported = ProxyServer.getInstance().getPlayer(toBeSupported);
                    if(supported == null) {
                        p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.PLAYERNOTONLINE, toBeSupported, "", "")));
                        return;
                    }
                    // Only queued players can be taken directly, so a supporter cannot pull in
                    // someone who never asked.
                    if(!Manager.isInQueue(supported.getUniqueId().toString())) {
                        p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.PLAYERDOESNTNEEDSUPPORT, toBeSupported, "", "")));
                        return;
                    }
                    // The two-argument overload pairs this supporter with the named player, unlike
                    // the one-argument form used by a bare /sup.
                    Manager.getInSupportChat(p.getUniqueId().toString(), supported.getUniqueId().toString());
                } else
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.NOPERMSFORCMD, "", "", "")));
            }
        } else if(args.length == 2 && args[0].equalsIgnoreCase("kick")) {
            // Handles /sup kick with a player name. Any other argument count, or two arguments
            // that do not start with kick, fall through with no reply.
            String toKick = args[1];
            if(Manager.isAllowedToSupport(p.getUniqueId().toString())) {
                ProxiedPlayer tK = ProxyServer.getInstance().getPlayer(toKick);
                if(tK != null) {
                    if(Manager.isInQueue(tK.getUniqueId().toString())) {
                        Manager.removeQueue(tK.getUniqueId().toString());
                        // Kicking mirrors leave: the player is removed from the queue and the
                        // anti-spam timer starts. The kicked player gets the same message as a
                        // voluntary leave.
                        Manager.addTimer(tK.getUniqueId().toString());
                        p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.KICKPLAYER, tK.getName(), "", "")));
                        tK.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.PLAYERLEAVESUPPORTQUEUE, "", "", "")));
                    } else
                        p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.KICKPLAYERNOTINQUEUE, toKick, "", "")));
                } else
                    p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.PLAYERNOTONLINE, toKick, "", "")));
            } else
                p.sendMessage(TextComponent.fromLegacyText(Manager.reformMessage(Manager.NOPERMSFORCMD, "", "", "")));
        }
    }
}
