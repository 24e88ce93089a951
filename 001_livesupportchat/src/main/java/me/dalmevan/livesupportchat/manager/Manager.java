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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Manager {
    private static List<String> toBeSupported;
    /**
     * Maps a supporter UUID to the one supported UUID they are chatting with. The checks in
     * getInSupportChat keep each UUID in at most one pair, on either side.
     */
    private static Map<String, String> supportChat;
    private static Map<String, SupportTimer> suppTimer;
    private static Config scfg;

    /**
     * These are filled by load() and stay null until it has run.
     */
    public static String PREFIX,  
    PLAYERSENTSUPPORTREQUEST, INFORMSUPPORTERABOUTSUPPORTREQ, PLAYERSUPPORTCHATCLOSE, 
    SUPPORTERCHATCLOSE, PLAYERALREADYINSUPPORTQUEUE, PLAYERNOTINSUPPORTQUEUE, PLAYERLEAVESUPPORTQUEUE, 
    SUPPORTERSTARTSSUPPORTING, TELLPLAYERTHATHEISINSUPPORTCHAT, NOPERMSFORCMD, PLAYERDOESNTNEEDSUPPORT, 
    CHATFORMATSUPPORTER, CHATFORMATSUPPORTED, NOSPAMSUPPORTTIMERMESSAGE, NOBODYNEEDSUPPORT,
    PLAYERNOTONLINE, RELOAD, PLAYERISNTINSUPPORTCHAT, SUPPORTEDCANTCLOSECHAT, NOSUPPORTERAVAILABLE,
    KICKPLAYER, KICKPLAYERNOTINQUEUE, SUPPORTEDLISTBEGIN, SUPPORTEDLISTSEPERATOR;
    private static boolean spamTimerEnabled = false;
    /**
     * This is used only before load() has run. After that it holds the configured delay.
     */
    private static int spamTimerDelayInSecs = 15;

    /**
     * This method loads every message for the messagesystem
     * and checks if the file even exists so it can be created
     * and read
     */
    public static void load(){
        // Every load, including a reload, starts with an empty queue, no chat pairs and no timers,
        // so pending requests and open chats are dropped.
        toBeSupported = new ArrayList<>();
        supportChat = new HashMap<>();
        suppTimer = new ConcurrentHashMap<>();
        scfg = new Config(new File("plugins/LiveSupportChat", "config.yml"));
        // Defaults are written only when the file has no Messages section. An existing file is
        // kept as it is, and keys missing from it are not filled in.
        if(!scfg.isSet("Messages")){
            scfg.getConfiguration().options().header("https://dev.example/projects/supportplugin\nVariables: \n" + 
            "%pname% = Playername\n" +
            "%prefix% = Prefix \n" +
            "%message% = Message\n" + 
            "The variable %message% is only viable for the chatformat");
            // Without copyHeader the header set above would not be written to the file on save.
            scfg.getConfiguration().options().copyHeader(true);
            scfg.set("Prefix", "&7[&aLiveSupportChat&7]&r");
            scfg.set("Messages.PlayerSentSupportRequest", "&aYou have sent successfully a support request!");
            scfg.set("Messages.InformSupporterAboutSupportReq", "&aThe player %pname% needs support!");
            scfg.set("Messages.PlayerSupportChatClose", "&aThe Support-Chat has been closed!");
            scfg.set("Messages.SupporterChatClose", "&aYou have closed the Support-Chat!");
            scfg.set("Messages.PlayerAlreadyInSupportQueue", "&aYou are already in the support-req queue!");
            scfg.set("Messages.PlayerLeaveSupportQueue", "&aYou have left the queue!");
            scfg.set("Messages.NoSupporterAvailable", "&aNo supporter is online, try later to request support!");
            scfg.set("Messages.PlayerNotInSupportQueue", "&aYou are not in the support-req queue!");
            scfg.set("Messages.SupporterStartsSupporting", "&aYou are now in Support-Chat with: %pname%");
            scfg.set("Messages.NobodyNeedSupport", "&aNobody need support.");
            scfg.set("Messages.SupportedCantCloseChat", "&aYou cant close the chat.");
            scfg.set("Messages.PlayerIsntInSupportChat", "&aYou are not in the supportchat.");
            scfg.set("Messages.TellPlayerThatHeIsInSupportChat","&aYour support request has been accepted. " + 
            	"You are now in Support-Chat with %pname%");
            scfg.set("Messages.NoPermsForCmd", "&cYou dont have permissions for this command!");
            scfg.set("Messages.PlayerDoesntNeedSupport", "&cThe player %pname% doesnt need any support.");
            scfg.set("Messages.PlayerNotOnline", "&cThe player %pname% is not online.");
            scfg.set("Messages.Reload", "&cSucessfully reloaded the plugin.");
            scfg.set("Messages.KickPlayer", "&cYou kicked %pname% out of the support queue.");
            scfg.set("Messages.KickPlayerNotInQueue", "&c%pname% is not in queue.");
            scfg.set("Messages.SupportedListBegin", "&cSupport-List&7: ");
            scfg.set("Messages.SupportedListSeperator", "&6%pname%&a, ");
            scfg.set("Chatformat.ChatformatSupporter", "%prefix%&3 %pname%&7: &a%message%");
            scfg.set("Chatformat.ChatformatSupported", "%prefix%&3 %pname%&7: &6%message%");
            scfg.set("NoSpamSupportTimer.Enabled", true);
            scfg.set("NoSpamSupportTimer.DelayInSecs", 15);
            scfg.set("NoSpamSupportTimer.Message", "&aPlease wait a few seconds to request support again after being in supportchat.");
            scfg.save();
        }
        PREFIX = scfg.getString("Prefix");
        RELOAD = scfg.getString("Messages.Reload");
        KICKPLAYER = scfg.getString("Messages.KickPlayer");
        KICKPLAYERNOTINQUEUE = scfg.getString("Messages.KickPlayerNotInQueue");
        SUPPORTEDLISTBEGIN = scfg.getString("Messages.SupportedListBegin");
        SUPPORTEDLISTSEPERATOR = scfg.getString("Messages.SupportedListSeperator");
        NOSUPPORTERAVAILABLE = scfg.getString("Messages.NoSupporterAvailable");
        PLAYERSENTSUPPORTREQUEST = scfg.getString("Messages.PlayerSentSupportRequest");
        INFORMSUPPORTERABOUTSUPPORTREQ = scfg.getString("Messages.InformSupporterAboutSupportReq");
        PLAYERSUPPORTCHATCLOSE = scfg.getString("Messages.PlayerSupportChatClose");
        SUPPORTERCHATCLOSE = scfg.getString("Messages.SupporterChatClose");
        SUPPORTEDCANTCLOSECHAT = scfg.getString("Messages.SupportedCantCloseChat");
        PLAYERISNTINSUPPORTCHAT = scfg.getString("Messages.PlayerIsntInSupportChat");
        NOBODYNEEDSUPPORT = scfg.getString("Messages.NobodyNeedSupport");
        PLAYERALREADYINSUPPORTQUEUE = scfg.getString("Messages.PlayerAlreadyInSupportQueue");
        PLAYERLEAVESUPPORTQUEUE = scfg.getString("Messages.PlayerLeaveSupportQueue");
        PLAYERNOTINSUPPORTQUEUE = scfg.getString("Messages.PlayerNotInSupportQueue");
        SUPPORTERSTARTSSUPPORTING = scfg.getString("Messages.SupporterStartsSupporting");
        TELLPLAYERTHATHEISINSUPPORTCHAT = scfg.getString("Messages.TellPlayerThatHeIsInSupportChat");
        NOPERMSFORCMD = scfg.getString("Messages.NoPermsForCmd");
        PLAYERDOESNTNEEDSUPPORT = scfg.getString("Messages.PlayerDoesntNeedSupport");
        PLAYERNOTONLINE = scfg.getString("Messages.PlayerNotOnline");
        CHATFORMATSUPPORTER = scfg.getString("Chatformat.ChatformatSupporter");
        CHATFORMATSUPPORTED = scfg.getString("Chatformat.ChatformatSupported");
        spamTimerEnabled = scfg.getConfiguration().getBoolean("NoSpamSupportTimer.Enabled");
        spamTimerDelayInSecs = scfg.getInteger("NoSpamSupportTimer.DelayInSecs");
        NOSPAMSUPPORTTIMERMESSAGE = scfg.getString("NoSpamSupportTimer.Message");
    }

    /**
     * This method removes the player from the queue
     * and puts it and the supporter/admin in a list
     * to identify them easily.
     * 
     * 
     * @param pSupporter supporter of the queue to be supported
     * @param pToBeSupported playeruuid in the queue
     */
    public static void getInSupportChat(String pSupporter, String pToBeSupported) {
        if(!toBeSupported.contains(pToBeSupported)) //If not in queue
            return;

        // Both sides are checked so that a supporter handles only one player at a time and a
        // supported player never appears as a value twice.
        if(isInSupportChat(pSupporter) || isInSupportChat(pToBeSupported)) //If either of them is already in a supportchat
            return;

        // The player is taken out of the queue before the pair is stored, so they are never both
        // queued and in a chat.
        toBeSupported.remove(pToBeSupported); //Remove queue
        toBeSupported.remove(pSupporter);
        supportChat.put(pSupporter, pToBeSupported); //Add to supportchat
        Player supporter = Bukkit.getPlayer(UUID.fromString(pSupporter));
        Player supported = Bukkit.getPlayer(UUID.fromString(pToBeSupported));

        //Messages for supporter and supported
        supporter.sendMessage(reformMessage(SUPPORTERSTARTSSUPPORTING, supported.getName(), ""));
        supported.sendMessage(reformMessage(TELLPLAYERTHATHEISINSUPPORTCHAT, supporter.getName(), ""));
    }

    /**
     * This method removes the first player from the queue
     * and puts it and the supporter/admin in a list
     * to identify them easily.
     * 
     * 
     * @param pSupporter supporter of the queue to be supported
     */
    public static void getInSupportChat(String pSupporter){
        if(isInSupportChat(pSupporter)) //If the supporter is already in supporting
            return;
            
        // The queue is first-come, first-served: index 0 is the oldest request.
        String toBeSupportedUuid = toBeSupported.isEmpty() ? null : toBeSupported.get(0);
        if(toBeSupportedUuid == null) //If nobody is in queue
            return;

        toBeSupported.remove(0); //Remove queue
        supportChat.put(pSupporter, toBeSupportedUuid); //Add to supportchat
        Player supporter = Bukkit.getPlayer(UUID.fromString(pSupporter));
        Player supported = Bukkit.getPlayer(UUID.fromString(toBeSupportedUuid));

        //Messages for supporter and supported
        supporter.sendMessage(reformMessage(SUPPORTERSTARTSSUPPORTING, supported.getName(), ""));
        supported.sendMessage(reformMessage(TELLPLAYERTHATHEISINSUPPORTCHAT, supporter.getName(), ""));
    }

    /**
     * This method closes the support chat for both
     * supporter and supported
     * 
     * @param pSupporter
     */
    public static void closeSupportChat(String pSupporter){

        //Check if he is even in Supportchat
        if(!isInSupportChat(pSupporter))
            return;

        // The chat is keyed by the supporter, so only the supporter's UUID closes it. The
        // supported player's UUID is never a key here.
        String toBeSupported = supportChat.get(pSupporter); //Get supported
        Player supporter = Bukkit.getPlayer(UUID.fromString(pSupporter)); //Get supporter online
        
        
        if(toBeSupported != null){ //If there supported when supporter wants to close
            Player supported = Bukkit.getPlayer(UUID.fromString(toBeSupported)); //Get supported is online
            supported.sendMessage(reformMessage(PLAYERSUPPORTCHATCLOSE, supporter.getName(), "")); //Tell supported
            //Add spam timer to request support again after the configured delay
            addTimer(toBeSupported);
        }else{
            System.out.println("NULL");
        }
        
        //tell supporter that chat is closed
        supporter.sendMessage(reformMessage(SUPPORTERCHATCLOSE, "", ""));
        //Remove the supportchat
        supportChat.remove(pSupporter);
    }
    
    /**
     * Method to put it in the queue,
     * and also informs the supporter 
     * if someone needs support
     * 
     * @param pToBeSupported supported player uuid in the queue
     */
    public static void putInQueue(String pToBeSupported){
        // A player already in the queue is neither added again nor announced again.
        if(!toBeSupported.contains(pToBeSupported)){ //If not in queue
            toBeSupported.add(pToBeSupported);
            informSupportersAboutNewRequestAndPlayer(pToBeSupported);
        }
    }

    /**
     * This method informs the every supporter
     * that someone wants help
     * 
     * 
     * @param pToBeSupported
     */
    public static void informSupportersAboutNewRequestAndPlayer(String pToBeSupported){
        Player p = Bukkit.getPlayer(UUID.fromString(pToBeSupported));
        if(p != null){
            p.sendMessage(reformMessage(PLAYERSENTSUPPORTREQUEST, "", "")); //Sends message to player
            //Informall supporters with permission that a player needs support except the requested player and the ones already supporting
            Bukkit.getOnlinePlayers().stream().filter(pl -> !pl.getName().equalsIgnoreCase(p.getName())
            && isAllowedToSupport(pl.getUniqueId().toString()) && !isInSupportChat(pl.getUniqueId().toString())).forEach(pl -> {
                pl.sendMessage(reformMessage(INFORMSUPPORTERABOUTSUPPORTREQ, p.getName(), ""));
            });
        }
    }

    /**
     * Returns if there are any players waiting for
     * support
     * 
     * @return boolean
     */
    public static boolean anyToBeSupportedAvailable(){
        return !toBeSupported.isEmpty();
    }

    public static List<String> getToBeSupported(){
        // This returns the live queue list, so changes made through it change the queue itself.
        return toBeSupported;
    }


    /**
     * Returns if the player is in
     * the queue
     * 
     * @param pUuid
     * @return boolean
     */
    public static boolean isInQueue(String pUuid){
        return toBeSupported.contains(pUuid);
    }

    /**
     * Returns if the player is supporting
     * or to be supported
     * 
     * @param pUuid
     * @return boolean
     */
    public static boolean isInSupportChat(String pUuid){
        // A player counts as in a support chat either as a key (supporter) or as a value
        // (supported). The value lookup walks the whole map.
        if(!supportChat.containsKey(pUuid) && !supportChat.containsValue(pUuid)){
            return false;
        }
        return true;
    }

    /**
     * This method returns the supportrole of the player
     * by his uuid if he is in supportchat.
     * 
     * 
     * @param pUuid
     * @return SupportRole or null
     */
    public static SupportRole getRoleByUUID(String pUuid){
        if(!isInSupportChat(pUuid))
            return null;

        // This lookup ignores case, while isInSupportChat above matches exactly.
        boolean isSupporter = supportChat.keySet().stream().anyMatch(uuid -> pUuid.equalsIgnoreCase(uuid));
        if(isSupporter)
            return SupportRole.SUPPORTER;

        boolean isSupported = supportChat.values().stream().anyMatch(uuid -> pUuid.equalsIgnoreCase(uuid));
        if(isSupported)
            return SupportRole.SUPPORTED;

        // This is reached only when neither case-insensitive lookup finds the UUID.
        return null;
    }
    
    /**
     * This method kicks the player out of the queue
     * 
     * @param pUuid
     */
    public static void removeQueue(String pUuid){
        // If the UUID is not queued, nothing happens.
        toBeSupported.remove(pUuid);
    }

    /**
     * This method returns if the player has the permission
     * to support. Returns false if he is not online.
     * 
     * @param pUuid
     * @return boolean
     */
    public static boolean isAllowedToSupport(String pUuid){
        Player p = Bukkit.getPlayer(UUID.fromString(pUuid));
        // A player who is offline has no Player object, so they are never counted as allowed.
        if(p != null && p.hasPermission("SupportChat.support"))
            return true;
        return false;
    }

    /**
     * Returns whether there are supporters online
     * 
     * @return boolean
     */
    public static boolean isSupporterAvailable(){
        // This is true if at least one online player has the support permission, whether or not
        // they are already busy in a chat.
        return Bukkit.getOnlinePlayers().stream().anyMatch(p -> isAllowedToSupport(p.getUniqueId().toString()));
    }

    /**
     * This method returns the uuid of the supporter but the
     * input is the supported uuid.
     * 
     * @param pToBeSupported
     * @return supporter uuid as string
     */
    public static String getSupporterUUID(String pToBeSupported){
        // At most one entry can match, because a supported UUID is only ever paired once.
        return supportChat.entrySet().stream().filter(entry -> entry.getValue().equalsIgnoreCase(pToBeSupported)).map(entry -> entry.getKey()).findAny().orElse(null); //Get supportuuid
    }
    
    /**
     * This method returns the uuid of the supported but the
     * input is the supporter uuid.
     * 
     * @param pSupporter
     * @return supported uuid as string
     */
    public static String getSupportedUUID(String pSupporter){
        return supportChat.get(pSupporter);
    }

    /**
     * This method returns if the player has the permission
     * to reload the plugin. Returns false if he is not online.
     * 
     * @param pUuid
     * @return boolean
     */
    public static boolean isAllowedToReloadPlugin(String pUuid){
        Player p = Bukkit.getPlayer(UUID.fromString(pUuid));
        // This uses a separate permission node from supporting, so reload rights can be granted on
        // their own.
        if(p != null && p.hasPermission("SupportChat.reload"))
            return true;
        return false;
    }

    /**
     * reformMessage is a method to reform/translate the message
     * so we can change variables of the message like color of the message.
     * 
     * 
     * @param message
     * @param player
     * @param chatMessage
     * @return the reformed message
     */
    public static String reformMessage(String message, String player, String chatMessage) {
        String toReturn = message;
        // %pname% is only replaced when a name is given, so callers passing "" leave any %pname%
        // in the template as literal text.
        if(!player.equalsIgnoreCase("")) toReturn = toReturn.replace("%pname%", player); //To get the player to be replaced
        // The prefix is inserted before colour translation so that the & codes inside the
        // configured prefix get translated too.
        toReturn = toReturn.replace("%prefix%", PREFIX); //to get the prefix to be replaced
        toReturn = ChatColor.translateAlternateColorCodes('&', toReturn); //To get color codes translated to Minecraft's format with & char
        //If the chatMessage not empty it gets replaced 
        if(!chatMessage.equalsIgnoreCase("")) toReturn = toReturn.replace("%message%", chatMessage);
        return toReturn;
    }

    /**
     * Returns boolean if the Timer is enabled.
     * @return boolean
     */
    public static boolean isSpamTimerEnabled(){
        return spamTimerEnabled;
    }

    /**
     * Returns if the player has timer or not.
     * 
     * @param uuid
     * @return boolean
     */
    public static boolean hasTimer(String uuid){
        return suppTimer.containsKey(uuid);
    }

    /**
     * Puts the player on timer so
     * he cant request support again.
     * 
     * @param uuid
     */
    public static void addTimer(String uuid){
        // A player who already has a running timer keeps it. The delay is not restarted.
        if(!suppTimer.containsKey(uuid)){
            SupportTimer stimer = new SupportTimer(uuid, spamTimerDelayInSecs);
            suppTimer.put(uuid, stimer);
            // The timer runs off the main server thread.
            Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(), stimer);
        }
    }

    /**
     * Removes the timer of the player.
     * 
     * @param pUuid
     */
    public static void removeTimer(String pUuid){
        if(suppTimer.containsKey(pUuid)){ //If the player has a timer
            SupportTimer timer = suppTimer.get(pUuid);
            // The timer is ended before its entry is dropped. A later addTimer can then start a
            // fresh one.
            timer.end(); //End the timer 
            suppTimer.remove(pUuid); //Remove from timerlist / hashmap
        }
    }
}
