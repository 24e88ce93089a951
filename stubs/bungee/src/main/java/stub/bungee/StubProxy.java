/*
 * Stand-in of the BungeeCord proxy around the served API: its players, the API's own PluginManager,
 * a scheduler, the console, and what a player's chat line or tab key does. It is its own
 * ProxyConfig. What nothing calls returns null.
 */
package stub.bungee;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.TabCompleteEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.command.ConsoleCommandSender;

public class StubProxy extends ProxyServer implements ProxyConfig {
    private final Logger logger = Logger.getLogger("Proxy");
    private final Map<UUID, StubPlayer> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final TaskScheduler scheduler = new StubScheduler();

    /** Becomes the proxy instance, which the API takes once in a JVM. */
    public StubProxy() {
        ProxyServer.setInstance(this);
    }

    /** Loads and enables every plug-in jar in the folder, as the proxy does at its start. */
    public void enablePlugins(File folder) {
        pluginManager.detectPlugins(folder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    public StubPlayer join(String name, String... permissions) {
        StubPlayer player = new StubPlayer(name, permissions);
        players.put(player.getUniqueId(), player);
        return player;
    }

    /**
     * Fires ChatEvent; if nothing cancels it, a command goes to the proxy's commands, and plain text
     * goes to every player as the server behind the proxy would show it.
     */
    public void chat(ProxiedPlayer player, String text) {
        // The receiver is null where the proxy passes the player's server connection, so handlers
        // reading getReceiver get null.
        ChatEvent event = pluginManager.callEvent(new ChatEvent(player, null, text));
        if (event.isCancelled()) return;
        if (event.isCommand()) {
            // Unhandled commands get this reply, where the proxy hands them on to the player's
            // server.
            if (!pluginManager.dispatchCommand(player, event.getMessage().substring(1))) player.sendMessage("Unknown command.");
        } else {
            for (ProxiedPlayer to : getPlayers()) to.sendMessage("<" + player.getName() + "> " + event.getMessage());
        }
    }

    /** Fires TabCompleteEvent for the text before the cursor and answers the suggestions. */
    public List<String> tab(ProxiedPlayer player, String cursor) {
        // A cursor starting with / gets no command completions here, cancellation goes unread and
        // nothing reaches a server.
        return pluginManager.callEvent(new TabCompleteEvent(player, null, cursor, new ArrayList<String>())).getSuggestions();
    }

    public void quit(ProxiedPlayer player) {
        pluginManager.callEvent(new PlayerDisconnectEvent(player));
        players.remove(player.getUniqueId());
    }

    /** Runs each task on a thread of its own, which does not keep the proxy running. */
    private static final class StubScheduler implements TaskScheduler {
        @Override
        public ScheduledTask runAsync(Plugin owner, Runnable task) {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            thread.start();
            // Null where the proxy gives the started task, so cancelling through the result
            // throws.
            return null;
        }

        @Override
        public void cancel(int id) {
        }

        @Override
        public void cancel(ScheduledTask task) {
        }

        @Override
        public int cancel(Plugin plugin) {
            return 0;
        }

        /**
         * Neither schedule overload ever runs its task, where the proxy runs it after the delay
         * and, with a period, again.
         */
        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
            return null;
        }

        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
            return null;
        }

        @Override
        public Unsafe unsafe() {
            return null;
        }
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return new ArrayList<ProxiedPlayer>(players.values());
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return getPlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public CommandSender getConsole() {
        return ConsoleCommandSender.getInstance();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    @Override
    public ProxyConfig getConfig() {
        return this;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptySet();
    }

    @Override
    public boolean isLogCommands() {
        return false;
    }

    /** Stopping the proxy ends the host. */
    @Override
    public void stop() {
        stop("Proxy stopping");
    }

    @Override
    public void stop(String reason) {
        // Exits at once without disabling plug-ins or disconnecting players, as the proxy's stop
        // does first.
        logger.info(reason);
        System.exit(0);
    }

    @Override
    public String getName() {
        return "BungeeCord stand-in";
    }

    @Override
    public String getVersion() {
        return "1.21-R0.4";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Gives the key unformatted; the proxy looks it up in its messages and fills in the
        // arguments.
        return name;
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return Collections.emptyMap();
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return null;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        return null;
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        return null;
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
    }

    @Override
    public void registerChannel(String channel) {
    }

    @Override
    public void unregisterChannel(String channel) {
    }

    @Override
    public Collection<String> getChannels() {
        return Collections.emptySet();
    }

    @Override
    public String getGameVersion() {
        return null;
    }

    @Override
    public int getProtocolVersion() {
        return 0;
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return null;
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return null;
    }

    /**
     * The broadcast overloads send nothing, where the proxy sends the message to every player.
     */
    @Override
    public void broadcast(String message) {
    }

    @Override
    public void broadcast(BaseComponent... message) {
    }

    @Override
    public void broadcast(BaseComponent message) {
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        return null;
    }

    @Override
    public Title createTitle() {
        return null;
    }

    @Override
    public ProxyServer.Unsafe unsafe() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getUuid() {
        return null;
    }

    @Override
    public Collection<ListenerInfo> getListeners() {
        return Collections.emptySet();
    }

    @Override
    public boolean isOnlineMode() {
        return false;
    }

    @Override
    public int getRemotePingCache() {
        return 0;
    }

    @Override
    public int getPlayerLimit() {
        return 0;
    }

    @Override
    public int getServerConnectTimeout() {
        return 0;
    }

    @Override
    public int getRemotePingTimeout() {
        return 0;
    }

    @Override
    public int getThrottle() {
        return 0;
    }

    @Override
    public boolean isIpForward() {
        return false;
    }

    @Override
    public String getFavicon() {
        return null;
    }

    @Override
    public Favicon getFaviconObject() {
        return null;
    }
}
