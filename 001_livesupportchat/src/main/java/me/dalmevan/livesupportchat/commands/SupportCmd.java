/*
 * Handles the support command for players by branching on the argument count. With no arguments, a
 * player who may support is joined into a chat, and anyone else is queued. One argument picks
 * list, leave, close or reload, and any other word is taken as a player name to accept. Two
 * arguments handle kick. Every branch reads or changes Manager's static state, keyed by the
 * sender's UUID string, and builds its replies through Manager.reformMessage. The method returns
 * true on every path, so Bukkit never prints the command's usage text.
 */
package me.dalmevan.livesupportchat.commands;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import me.dalmevan.livesupportchat.manager.Manager;
import me.dalmevan.livesupportchat.manager.SupportRole;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SupportCmd implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only players are answered; the console, command blocks and other senders get no reply.
        if (!(sender instanceof Player)) return true;
        Player p = (Player)sender;
        // A supporter is joined only when someone is waiting and the supporter isn't already in a
        // chat. A supporter who is already in a chat gets no reply at all.
        if (args.length == 0) {
            if (Manager.isAllowedToSupport(p.getUniqueId().toString())) {
                if (Manager.anyToBeSupportedAvailable()) {
                    if (!Manager.isInSupportChat(p.getUniqueId().toString())) {
                        Manager.getInSupportChat(p.getUniqueId().toString());
                    }
                }else {
                    p.sendMessage(Manager.reformMessage(Manager.NOBODYNEEDSUPPORT, "", ""));
                }
            }else {
                // The requester checks run in this order: already queued, then no supporter
                // available, then the spam timer. The first one that fails replies and stops, so a
                // player who is already queued hears that even when no supporter is online.
                if (Manager.isInQueue(p.getUniqueId().toString())) {
                    p.sendMessage(Manager.reformMessage(Manager.PLAYERALREADYINSUPPORTQUEUE, "", ""));
                    return true;
                }
                if (!Manager.isSupporterAvailable()) {
                    p.sendMessage(Manager.reformMessage(Manager.NOSUPPORTERAVAILABLE, "", ""));
                    return true;
                }
                if (Manager.isSpamTimerEnabled()) {
                    // A timer is added by leave and by kick, so while the timer option is on, a
                    // player who just left or was kicked cannot queue again until hasTimer reports
                    // false.
                    if (Manager.hasTimer(p.getUniqueId().toString())) {
                        p.sendMessage(Manager.reformMessage(Manager.NOSPAMSUPPORTTIMERMESSAGE, "", ""));
                    }else {
                        Manager.putInQueue(p.getUniqueId().toString());
                    }
                }else {
                    Manager.putInQueue(p.getUniqueId().toString());
                }
            }
            return true;
        }else if (args.length == 1) {
            // list
            if (args[0].equalsIgnoreCase("list")) {
                if (Manager.isAllowedToSupport(p.getUniqueId().toString())) {
                    if (Manager.anyToBeSupportedAvailable()) {
                        // The lambda below cannot reassign a local String, so the growing text is
                        // kept in an AtomicReference. It starts with the header, and one separator
                        // entry carrying the player name is appended for each waiting UUID.
                        AtomicReference<String> message = new AtomicReference<>();
                        message.set(Manager.reformMessage(Manager.SUPPORTEDLISTBEGIN, "", ""));
                        Manager.getToBeSupported().forEach(toBeSupported -> {
                            message.set(message.get() + Manager.reformMessage(Manager.SUPPORTEDLISTSEPERATOR, Bukkit.getPlayer(UUID.fromString(toBeSupported)).getName(), ""));
                        });
                        p.sendMessage(message.get());
                    }else {
                        p.sendMessage(Manager.reformMessage(Manager.NOBODYNEEDSUPPORT, "", ""));
                    }
                }else {
                    p.sendMessage(Manager.reformMessage(Manager.NOPERMSFORCMD, "", ""));
                }

                // leave
            }else if (args[0].equalsIgnoreCase("leave")) {
                // Leave applies only to the queue, not to an open support chat. Leaving starts the
                // same timer that the no-argument branch checks.
                if (Manager.isInQueue(p.getUniqueId().toString())) {
                    Manager.removeQueue(p.getUniqueId().toString());
                    p.sendMessage(Manager.reformMessage(Manager.PLAYERLEAVESUPPORTQUEUE, "", ""));
                    Manager.addTimer(p.getUniqueId().toString());
                }else {
                    p.sendMessage(Manager.reformMessage(Manager.PLAYERNOTINSUPPORTQUEUE, "", ""));
                }

                // close
            }else if (args[0].equalsIgnoreCase("close")) {
                if (Manager.isAllowedToSupport(p.getUniqueId().toString())) {
                    if (Manager.isInSupportChat(p.getUniqueId().toString())) {
                        // Only the supporter side of a chat may close it. The supported player is
                        // told they can't.
                        if (Manager.getRoleByUUID(p.getUniqueId().toString()) == SupportRole.SUPPORTER) {
                            Manager.closeSupportChat(p.getUniqueId().toString());
                        }else {
                            p.sendMessage(Manager.reformMessage(Manager.SUPPORTEDCANTCLOSECHAT, "", ""));
                        }
                    }else {
                        p.sendMessage(Manager.reformMessage(Manager.PLAYERISNTINSUPPORTCHAT, "", ""));
                    }
                }else {
                    p.sendMessage(Manager.reformMessage(Manager.NOPERMSFORCMD, "", ""));
                }

                // reload
            }else if (args[0].equalsIgnoreCase("reload")) {
                if (Manager.isAllowedToReloadPlugin(p.getUniqueId().toString())) {
                    // Reloading calls the same Manager.load that runs in onEnable.
                    Manager.load();
                    p.sendMessage(Manager.reformMessage(Manager.RELOAD, "", ""));
                }else {
                    p.sendMessage(Manager.reformMessage(Manager.NOPERMSFORCMD, "", ""));
                }

                // Accept support
            }else {
                // Any single word other than list, leave, close and reload is treated as a player
                // name. Players with exactly those names can't be accepted this way.
                // Bukkit.getPlayer(String) can also match the start of an online player's name.
                if (Manager.isAllowedToSupport(p.getUniqueId().toString())) {
                    String toBeSupported = args[0];
                    Player supported = Bukkit.getPlayer(toBeSupported);
                    if (supported == null) {
                        p.sendMessage(Manager.reformMessage(Manager.PLAYERNOTONLINE, toBeSupported, ""));
                        return true;
                    }
                    if (!Manager.isInQueue(supported.getUniqueId().toString())) {
                        p.sendMessage(Manager.reformMessage(Manager.PLAYERDOESNTNEEDSUPPORT, toBeSupported, ""));
                        return true;
                    }
                    // Unlike the no-argument branch, this call names the exact queued player to
                    // pair with the supporter.
                    Manager.getInSupportChat(p.getUniqueId().toString(), supported.getUniqueId().toString());
                }else {
                    p.sendMessage(Manager.reformMessage(Manager.NOPERMSFORCMD, "", ""));
                }
            }

            // kick
        }else if (args.length == 2) {
            // Other two-word commands, and any call with more than two arguments, fall through and
            // get no reply.
            if (args[0].equalsIgnoreCase("kick")) {
                String toKick = args[1];
                if (Manager.isAllowedToSupport(p.getUniqueId().toString())) {
                    Player tK = Bukkit.getPlayer(toKick);
                    if (tK != null) {
                        if (Manager.isInQueue(tK.getUniqueId().toString())) {
                            Manager.removeQueue(tK.getUniqueId().toString());
                            // The kicked player gets the same timer as a voluntary leave. They are
                            // also sent the leave message, not a separate kick notice.
                            Manager.addTimer(tK.getUniqueId().toString());
                            p.sendMessage(Manager.reformMessage(Manager.KICKPLAYER, tK.getName(), ""));
                            tK.sendMessage(Manager.reformMessage(Manager.PLAYERLEAVESUPPORTQUEUE, "", ""));
                        }else {
                            p.sendMessage(Manager.reformMessage(Manager.KICKPLAYERNOTINQUEUE, toKick, ""));
                        }
                    } else {
                        p.sendMessage(Manager.reformMessage(Manager.PLAYERNOTONLINE, toKick, ""));
                    }
                }else {
                    p.sendMessage(Manager.reformMessage(Manager.NOPERMSFORCMD, "", ""));
                }
            }
        }
        return true;
    }
}
