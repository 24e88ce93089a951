/*
 * Entry point of the BungeeCord proxy plugin. onEnable stores a static reference for getInstance
 * and runs Manager.load before registering the three listeners and the support command (alias
 * sup), so their handlers find the queue, chat map and messages already set up. getInstance
 * returns null until onEnable has run.
 */
package me.dalmevan.livesupportchat.main;

import me.dalmevan.livesupportchat.commands.SupportCmd;
import me.dalmevan.livesupportchat.listener.LChatEvent;
import me.dalmevan.livesupportchat.listener.LServerDisconnectEvent;
import me.dalmevan.livesupportchat.listener.LTabComplete;
import me.dalmevan.livesupportchat.manager.Manager;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class Main extends Plugin {
	
	private static Main instance;
	
	public void onEnable() {
		instance = this;
		Manager.load();
		registerListenerAndCommands();
	}
	
	private void registerListenerAndCommands() {
		PluginManager pm = ProxyServer.getInstance().getPluginManager();
		pm.registerListener(this, new LChatEvent());
		pm.registerListener(this, new LServerDisconnectEvent());
		pm.registerListener(this, new LTabComplete());
		pm.registerCommand(this, new SupportCmd("support", "", new String[] {"sup"}));
	}
	
	public static Main getInstance() {
		return instance;
	}
}
