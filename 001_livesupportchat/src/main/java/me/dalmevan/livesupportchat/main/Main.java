/*
 * Acts as the plugin's entry point. On enable it stores itself in a static field, loads Manager
 * state, registers the chat and quit listeners and the support command, and starts Metrics.
 * Manager.load runs first so that state exists before any event or command arrives. getInstance
 * returns null until onEnable has run.
 */
package me.dalmevan.livesupportchat.main;

import java.util.Locale;

import me.dalmevan.livesupportchat.commands.SupportCmd;
import me.dalmevan.livesupportchat.listener.LAsyncPlayerChatEvent;
import me.dalmevan.livesupportchat.listener.LPlayerQuitEvent;
import me.dalmevan.livesupportchat.manager.Manager;
import me.dalmevan.livesupportchat.utils.Metrics;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    private static Main instance;

    @Override
    public void onEnable() {
        /* Plugin Startup Logic */
        instance = this;
        Manager.load();
        registerListener();
        registerCommand();
        loadMetrics();
    }

    private void registerListener() {
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new LAsyncPlayerChatEvent(), this);
        pm.registerEvents(new LPlayerQuitEvent(), this);
    }

    private void registerCommand() {
        // The name must match the command declared in the plugin description, or getCommand finds
        // nothing.
        getCommand("support").setExecutor(new SupportCmd());
    }

    private void loadMetrics() {
        Metrics m = new Metrics(this);
        // The pie chart reports the JVM's default locale as a language tag, for example "en-US".
        m.addCustomChart(new Metrics.SimplePie("default_locale") {
            @Override
            public String getValue() {
                return Locale.getDefault().toLanguageTag();
            }
        });
    }

    public static Main getInstance() {
        return instance;
    }
}
