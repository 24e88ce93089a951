/*
 * Holds the plugin's whole support state in static fields: a queue of player UUID strings waiting
 * for help, a map pairing each supporter UUID with the UUID of the player being helped, and
 * per-player cooldown timers. load() must run first, since it creates these collections and reads
 * every message template from config.yml, writing defaults when the file lacks a Messages section.
 * The chat methods move UUIDs from the queue into the chat map and back out, send each participant
 * a formatted message and tell idle supporters through the inform methods. Closing a chat starts a
 * cooldown for the helped player, and that timer removes itself after the configured delay.
 */
package me.dalmevan.livesupportchat.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.dalmevan.livesupportchat.main.Main;
import me.dalmevan.livesupportchat.utils.Config;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Manager {

	/**
	 * Waiting players' UUID strings in arrival order; putInQueue appends, so index 0 is the oldest
	 * request.
	 */
	private static List<String> toBeSupported;
	/**
	 * Active chats, keyed by supporter UUID with the helped player's UUID as value, so one
	 * supporter holds one chat at a time.
	 */
	private static Map<String, String> supportChat;
	//Support Timer for less Spam.
	private static Map<String, SupportTimer> suppTimer;
	
	/*
	 * Storing Strings of specific messages defines in config.
	 * Used some messages more then ones, so to prevent loading message from 
	 * config every time those get simply stored.
	 */
	private static Config scfg;
	/**
	 * Raw templates read by load(); they still hold & color codes and %placeholders% until passed
	 * through reformMessage.
	 */
	public static String PREFIX;
	public static String PLAYERSENTSUPPORTREQUEST;
	public static String INFORMSUPPORTERABOUTSUPPORTREQ;
	public static String INFORMSUPPORTERABOUTSUPPORTACCEPT;
	public static String PLAYERSUPPORTCHATCLOSE;
	public static String SUPPORTERCHATCLOSE;
	public static String PLAYERALREADYINSUPPORTQUEUE;
	public static String PLAYERALREADYINSUPPORTCHAT;
	public static String PLAYERNOTINSUPPORTQUEUE;
	public static String PLAYERLEAVESUPPORTQUEUE;
	public static String SUPPORTERSTARTSSUPPORTING;
	public static String TELLPLAYERTHATHEISINSUPPORTCHAT;
	public static String NOPERMSFORCMD;
	public static String PLAYERDOESNTNEEDSUPPORT;
	public static String CHATFORMATSUPPORTER;
	public static String CHATFORMATSUPPORTED;
	public static String NOSPAMSUPPORTTIMERMESSAGE;
	public static String NOBODYNEEDSUPPORT;
	public static String PLAYERNOTONLINE;
	public static String RELOAD;
	public static String PLAYERISNTINSUPPORTCHAT;
	public static String SUPPORTEDCANTCLOSECHAT;
	public static String NOSUPPORTERAVAILABLE;
	public static String KICKPLAYER;
	public static String KICKPLAYERNOTINQUEUE;
	public static String SUPPORTEDLISTBEGIN;
	public static String SUPPORTEDLISTSEPERATOR;
	
	/**
	 * These defaults are replaced by load() with the NoSpamSupportTimer settings.
	 */
	private static boolean spamTimerEnabled = false;
	private static int spamTimerDelayInSecs = 15;
	
	/**
	 * Each call replaces the queue, chat map and timers with fresh empty collections, so players
	 * queued or chatting before the call are dropped. Defaults are written and saved only when the
	 * Messages section is absent; a file that has Messages but lacks another key is left as it is.
	 */
	public static void load() {
		toBeSupported = new ArrayList<>();
		supportChat = new HashMap<String, String>();
		suppTimer = new ConcurrentHashMap<String, SupportTimer>();
		scfg = new Config(new File("plugins/LiveSupportChatBungee", "config.yml"));
		if(!scfg.contains("Messages")) {
			scfg.set("Prefix", "&7[&aLiveSupportChat&7]&r");
			scfg.set("Messages.PlayerSentSupportRequest", "&aYou have sent successfully a support request!");
			scfg.set("Messages.InformSupporterAboutSupportReq", "&aThe player %pname% needs support!");
			scfg.set("Messages.InformSupporterAboutSupportAccept", "&a%supporter% is now with %pname% in the Support-Chat.");
			scfg.set("Messages.PlayerSupportChatClose", "&aThe Support-Chat has been closed!");
			scfg.set("Messages.SupporterChatClose", "&aYou have closed the Support-Chat!");
			scfg.set("Messages.PlayerAlreadyInSupportQueue", "&aYou are already in the support-req queue!");
			scfg.set("Messages.PlayerAlreadyInSupportChat", "&aYou are already in the Support-Chat!");
			scfg.set("Messages.PlayerLeaveSupportQueue", "&aYou have left the queue!");
			scfg.set("Messages.NoSupporterAvailable", "&aNo supporter is online, try later to request support!");
			scfg.set("Messages.PlayerNotInSupportQueue", "&aYou are not in the support-req queue!");
			scfg.set("Messages.SupporterStartsSupporting", "&aYou are now in Support-Chat with: %pname%");
			scfg.set("Messages.NobodyNeedSupport", "&aNobody need support.");
			scfg.set("Messages.SupportedCantCloseChat", "&aYou cant close the chat.");
			scfg.set("Messages.PlayerIsntInSupportChat", "&aYou are not in the supportchat.");
			scfg.set("Messages.TellPlayerThatHeIsInSupportChat", "&aYour support request has been accepted. You are now in Support-Chat with %supporter%");
			scfg.set("Messages.NoPermsForCmd", "&cYou dont have permissions for this command!");
			scfg.set("Messages.PlayerDoesntNeedSupport", "&cThe player %pname% doesnt need any support.");
			scfg.set("Messages.PlayerNotOnline", "&cThe player %pname% is not online.");
			scfg.set("Messages.Reload", "&cSucessfully reloaded the plugin.");
			scfg.set("Messages.KickPlayer", "&cYou kicked %pname% out of the support queue.");
			scfg.set("Messages.KickPlayerNotInQueue", "&c%pname% is not in queue.");
			scfg.set("Messages.SupportedListBegin", "&cSupport-List&7: ");
			scfg.set("Messages.SupportedListSeperator", "&6%pname%&a, ");
			scfg.set("Chatformat.ChatformatSupporter", "%prefix%&3 %supporter%&7: &a%message%");
			scfg.set("Chatformat.ChatformatSupported", "%prefix%&3 %pname%&7: &6%message%");
			scfg.set("NoSpamSupportTimer.Enabled", true);
			scfg.set("NoSpamSupportTimer.DelayInSecs", 15);
			scfg.set("NoSpamSupportTimer.Message", "&aPlease wait a few seconds to request support again after being in supportchat.");
			scfg.save();
			
		}
		// A NullPointerException from any read here makes it log a line and stop the whole proxy.
		try {
			PREFIX = scfg.getString("Prefix");
			RELOAD = scfg.getString("Messages.Reload");
			KICKPLAYER = scfg.getString("Messages.KickPlayer");
			KICKPLAYERNOTINQUEUE = scfg.getString("Messages.KickPlayerNotInQueue");
			SUPPORTEDLISTBEGIN = scfg.getString("Messages.SupportedListBegin");
			SUPPORTEDLISTSEPERATOR = scfg.getString("Messages.SupportedListSeperator");
			NOSUPPORTERAVAILABLE = scfg.getString("Messages.NoSupporterAvailable");
			PLAYERSENTSUPPORTREQUEST = scfg.getString("Messages.PlayerSentSupportRequest");
			INFORMSUPPORTERABOUTSUPPORTREQ = scfg.getString("Messages.InformSupporterAboutSupportReq");
			INFORMSUPPORTERABOUTSUPPORTACCEPT = scfg.getString("Messages.InformSupporterAboutSupportAccept");
			PLAYERSUPPORTCHATCLOSE = scfg.getString("Messages.PlayerSupportChatClose");
			SUPPORTERCHATCLOSE = scfg.getString("Messages.SupporterChatClose");
			SUPPORTEDCANTCLOSECHAT = scfg.getString("Messages.SupportedCantCloseChat");
			PLAYERISNTINSUPPORTCHAT = scfg.getString("Messages.PlayerIsntInSupportChat");
			NOBODYNEEDSUPPORT = scfg.getString("Messages.NobodyNeedSupport");
			PLAYERALREADYINSUPPORTQUEUE = scfg.getString("Messages.PlayerAlreadyInSupportQueue");
			PLAYERALREADYINSUPPORTCHAT = scfg.getString("Messages.PlayerAlreadyInSupportChat");
			PLAYERLEAVESUPPORTQUEUE = scfg.getString("Messages.PlayerLeaveSupportQueue");
			PLAYERNOTINSUPPORTQUEUE = scfg.getString("Messages.PlayerNotInSupportQueue");
			SUPPORTERSTARTSSUPPORTING = scfg.getString("Messages.SupporterStartsSupporting");
			TELLPLAYERTHATHEISINSUPPORTCHAT = scfg.getString("Messages.TellPlayerThatHeIsInSupportChat");
			NOPERMSFORCMD = scfg.getString("Messages.NoPermsForCmd");
			PLAYERDOESNTNEEDSUPPORT = scfg.getString("Messages.PlayerDoesntNeedSupport");
			PLAYERNOTONLINE = scfg.getString("Messages.PlayerNotOnline");
			CHATFORMATSUPPORTER = scfg.getString("Chatformat.ChatformatSupporter");
			CHATFORMATSUPPORTED = scfg.getString("Chatformat.ChatformatSupported");
			// The enabled flag is read through the underlying configuration, the delay through the
			// wrapper's getInteger; addTimer uses the delay as seconds.
			spamTimerEnabled = scfg.getConfiguration().getBoolean("NoSpamSupportTimer.Enabled");
			spamTimerDelayInSecs = scfg.getInteger("NoSpamSupportTimer.DelayInSecs");
			NOSPAMSUPPORTTIMERMESSAGE = scfg.getString("NoSpamSupportTimer.Message");
			
		}catch(NullPointerException e) {
			System.out.println("[LiveSupportChatBungee] Some paths of messages are null, shutting proxy down due errors.");
			ProxyServer.getInstance().stop();
			
		}

	}
	
	//If a supporter chooses manually the player he want support.
	public static void getInSupportChat(String pSupporter, String pToBeSupported) {
		// Does nothing unless the chosen player is queued and neither side is already in a chat.
		if(toBeSupported.contains(pToBeSupported)) {
			if(isInSupportChat(pSupporter) != true && isInSupportChat(pToBeSupported) != true) {
				toBeSupported.remove(pToBeSupported);
				// The supporter is also dropped from the queue in case they had requested support
				// themselves; remove does nothing when the UUID is absent.
				toBeSupported.remove(pSupporter);
				// The pair is stored before the broadcast, so both participants already count as
				// in chat and are filtered out of informSupportersAboutSupportAccept by
				// isInSupportChat as well as by name.
				supportChat.put(pSupporter, pToBeSupported);
				// UUID.fromString throws IllegalArgumentException if a stored string is not a
				// valid UUID.
				ProxiedPlayer supporter = ProxyServer.getInstance().getPlayer(UUID.fromString(pSupporter));
				ProxiedPlayer supported = ProxyServer.getInstance().getPlayer(UUID.fromString(pToBeSupported));
				supporter.sendMessage(TextComponent.fromLegacyText(reformMessage(SUPPORTERSTARTSSUPPORTING, supported.getName(), "", "")));
				supported.sendMessage(TextComponent.fromLegacyText(reformMessage(TELLPLAYERTHATHEISINSUPPORTCHAT, "", "", supporter.getName())));
				informSupportersAboutSupportAccept(supporter.getName(), supported.getName());
				
			} else {
				return;
			}
		}
	}
	
	//Takes the first player in the Queue.
	public static void getInSupportChat(String pSupporter) {
		// A supporter already in a chat cannot take another request.
		if(isInSupportChat(pSupporter)) {
			return;
		} else {
			// Takes the oldest request, because putInQueue adds new ones at the end.
			String toBeSupportedUuid = toBeSupported.get(0);
			if(toBeSupportedUuid != null) {
				toBeSupported.remove(0);
				supportChat.put(pSupporter, toBeSupportedUuid);
				ProxiedPlayer supporter = ProxyServer.getInstance().getPlayer(UUID.fromString(pSupporter));
				ProxiedPlayer supported = ProxyServer.getInstance().getPlayer(UUID.fromString(toBeSupportedUuid));
				supporter.sendMessage(TextComponent.fromLegacyText(reformMessage(SUPPORTERSTARTSSUPPORTING, supported.getName(), "", "")));
				supported.sendMessage(TextComponent.fromLegacyText(reformMessage(TELLPLAYERTHATHEISINSUPPORTCHAT, "", "", supporter.getName())));
				informSupportersAboutSupportAccept(supporter.getName(), supported.getName());
			} else {
				return;
			}
		}
	}
	
	/**
	 * Only a supporter's UUID finds a pair, since chats are keyed by supporter. For a helped
	 * player's UUID, isInSupportChat still passes but get returns null, so the null branch runs
	 * and the final remove finds no key.
	 */
	public static void closeSupportChat(String pSupporter) {
		if(!isInSupportChat(pSupporter)) {
			return;
		} else {
			String toBeSupported = supportChat.get(pSupporter);
			ProxiedPlayer supporter = ProxyServer.getInstance().getPlayer(UUID.fromString(pSupporter));
			if(toBeSupported != null) {
				ProxiedPlayer supported = ProxyServer.getInstance().getPlayer(UUID.fromString(toBeSupported));
				// The supporter's name fills the %pname% slot of the close message; the helped
				// player then gets a cooldown, which addTimer starts only if none is running.
				supported.sendMessage(TextComponent.fromLegacyText(reformMessage(PLAYERSUPPORTCHATCLOSE, supporter.getName(), "", "")));
				addTimer(toBeSupported);
			} else {
				System.out.println("NULL");
			}
			supporter.sendMessage(TextComponent.fromLegacyText(reformMessage(SUPPORTERCHATCLOSE, "", "", "")));
			// Removing the pair last keeps the lookup above valid; afterwards both players count
			// as out of chat.
			supportChat.remove(pSupporter);
		}
	}
	
	/**
	 * Duplicate requests are ignored, and supporters are notified only on first entry.
	 */
	public static void putInQueue(String pToBeSupported) {
		if(!toBeSupported.contains(pToBeSupported)) {
			toBeSupported.add(pToBeSupported);
			informSupportersAboutNewRequestAndPlayer(pToBeSupported);
		}
	}	

	public static void informSupportersAboutNewRequestAndPlayer(String pToBeSupported) {
		// If the requester is not online, nobody is notified, though putInQueue has already queued
		// them.
		ProxiedPlayer p = ProxyServer.getInstance().getPlayer(UUID.fromString(pToBeSupported));
		if(p != null) {
			p.sendMessage(TextComponent.fromLegacyText(reformMessage(PLAYERSENTSUPPORTREQUEST, "", "", "")));
			// Recipients are online players with the support permission who are not the requester
			// (compared by name, ignoring case) and are not busy in a chat.
			ProxyServer.getInstance().getPlayers().stream().filter(pl -> pl.getName().equalsIgnoreCase(p.getName()) != true && 
					isAllowedToSupport(pl.getUniqueId().toString()) && !isInSupportChat(pl.getUniqueId().toString())).
			forEach(pl -> pl.sendMessage(TextComponent.fromLegacyText(reformMessage(INFORMSUPPORTERABOUTSUPPORTREQ, p.getName(), "", ""))));
		}
	}	

	/**
	 * Tells idle supporters who took which request; supported fills %pname% and supporterName
	 * fills %supporter%.
	 */
	public static void informSupportersAboutSupportAccept(String supporterName, String supported) {
		ProxyServer.getInstance().getPlayers().stream().filter(pl -> pl.getName().equalsIgnoreCase(supporterName) != true && 
				pl.getName().equalsIgnoreCase(supported) != true &&
				isAllowedToSupport(pl.getUniqueId().toString()) && !isInSupportChat(pl.getUniqueId().toString())).
		forEach(pl -> pl.sendMessage(TextComponent.fromLegacyText(reformMessage(INFORMSUPPORTERABOUTSUPPORTACCEPT, supported, "", supporterName))));
	}	

	public static boolean anyToBeSupportedAvailable() {
		return !toBeSupported.isEmpty();
	}

	/**
	 * Returns the live queue list, so changes made by callers alter the queue itself.
	 */
	public static List<String> getToBeSupported() {
		return toBeSupported;
	}
	public static boolean isInQueue(String pUuid) {
		return toBeSupported.contains(pUuid);
	}

	//False, if not in support chat (supported & supporter).
	public static boolean isInSupportChat(String pUuid) {
		// Checks both sides of each pair; containsValue scans every entry, so the cost grows with
		// the number of open chats.
		if(supportChat.containsKey(pUuid) || supportChat.containsValue(pUuid))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns null for players not in a chat. Keys are checked first, so a UUID found as a
	 * supporter is reported as SUPPORTER; matching here ignores case, while isInSupportChat
	 * matches exactly.
	 */
	public static SupportRole getRoleByUUID(String pUuid) {
		if(!isInSupportChat(pUuid))
			return null;
			//If player is in supportChat he need to have either one of the roles, never more, neither less.
		else {
			boolean isSupporter = supportChat.keySet().stream().anyMatch(uuid -> pUuid.equalsIgnoreCase(uuid));
			if(isSupporter)
				return SupportRole.SUPPORTER;
			else {
				boolean isSupported = supportChat.values().stream().anyMatch(uuid -> pUuid.equalsIgnoreCase(uuid));
				if(isSupported)
					return SupportRole.SUPPORTED;
			}
			return null;
		}
	}

	/**
	 * Removes one occurrence; putInQueue keeps the list free of duplicates.
	 */
	public static void removeQueue(String pUuid) {
		toBeSupported.remove(pUuid);
	}
	
	/**
	 * Requires the player to be online and to hold SupportChat.support; offline UUIDs give false.
	 */
	public static boolean isAllowedToSupport(String pUuid) {
		ProxiedPlayer p = ProxyServer.getInstance().getPlayer(UUID.fromString(pUuid));
		if(p != null && p.hasPermission("SupportChat.support"))
			return true;
		else
			return false;
	}

	//Fast and simple test whether any supporter is online.
	public static boolean isSupporterAvailable() {
		// Counts any permitted online player, including supporters already busy in a chat.
		return ProxyServer.getInstance().getPlayers().stream().anyMatch(p -> isAllowedToSupport(p.getUniqueId().toString()));
	}
	
	//Needs the supported UUID to get the supporter which is with this player in supportchat.
	public static String getSupporterUUID(String pToBeSupported) {
		// Reverse lookup that scans all pairs, ignoring case; null when the player has no
		// supporter.
		return supportChat.entrySet().stream().filter(entry -> entry.getValue().equalsIgnoreCase(pToBeSupported)
                ).map(entry -> entry.getKey()).findAny().orElse(null);
	}
	
	/**
	 * Direct key lookup; null when the UUID is not a supporter in a chat.
	 */
	public static String getSupportedUUID(String pSupporter) {
		return supportChat.get(pSupporter);
	}
	
	/**
	 * Same check as isAllowedToSupport, but for the SupportChat.reload permission.
	 */
	public static boolean isAllowedToReloadPlugin(String pUuid) {
		ProxiedPlayer p = ProxyServer.getInstance().getPlayer(UUID.fromString(pUuid));
		if(p != null && p.hasPermission("SupportChat.reload"))
			return true;
		else
			return false;
	}
	
	/**
	 * An empty argument leaves its placeholder untouched. %message% is substituted after color
	 * translation, so & codes typed by a player stay literal. Example: ChatformatSupported with
	 * player Alex and message "hi &c" becomes the translated prefix, Alex in dark aqua, a gray
	 * colon, then "hi &c" in gold with the &c left unconverted.
	 */
	public static String reformMessage(String message, String player, String chatMessage, String supporterName) {
		String toReturn = message;
		if(!player.equalsIgnoreCase("")) {
			toReturn = toReturn.replace("%pname%", player);
		}
		if(!supporterName.equalsIgnoreCase("")) {
			toReturn = toReturn.replace("%supporter%", supporterName);
		}
		// The prefix is inserted before translation, so its own & codes are converted too.
		toReturn = toReturn.replace("%prefix%", PREFIX);
		toReturn = ChatColor.translateAlternateColorCodes('&', toReturn);
		if(!chatMessage.equalsIgnoreCase("")) {
			toReturn = toReturn.replace("%message%", chatMessage);
		}
		return toReturn;
	}
	
	public static boolean isSpamTimerEnabled() {
		return spamTimerEnabled;
	}
	
	//TIMER for Spammers
	public static boolean hasTimer(String uuid) {
		// True while a cooldown is running for the UUID; the entry disappears when the timer
		// expires or is ended.
		return suppTimer.containsKey(uuid);
	}
	
	/**
	 * Never restarts an existing cooldown. With the default delay of 15 seconds the deadline is
	 * now plus 15000 ms. The timer runs on an async scheduler thread and calls removeTimer itself
	 * once the deadline passes.
	 */
	public static void addTimer(String uuid) {
		if(suppTimer.containsKey(uuid) != true) {
			SupportTimer stimer = new SupportTimer(uuid, spamTimerDelayInSecs);
			suppTimer.put(uuid, stimer);
			ProxyServer.getInstance().getScheduler().runAsync(Main.getInstance(), stimer);
		}
	}
	
	/**
	 * Ends and forgets the timer. The timer calls this from its async thread when it expires,
	 * which is why suppTimer is a ConcurrentHashMap.
	 */
	public static void removeTimer(String pUuid) {
		if(suppTimer.containsKey(pUuid)) {
			SupportTimer timer = suppTimer.get(pUuid);
			// When called from outside the timer, end() moves the deadline to now, so the running
			// loop stops at its next check and calls removeTimer again, which finds no entry
			// unless a new timer was added meanwhile.
			timer.end();
			suppTimer.remove(pUuid);
		}
	}
}
