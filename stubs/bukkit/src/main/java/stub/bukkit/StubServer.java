/* Stand-in of the Bukkit server: its players, plug-ins, listeners and scheduler, and what a player's chat line or a console command does. */
package stub.bukkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StubServer implements Server, PluginManager, BukkitScheduler {
    private final Map<UUID, StubPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final ConsoleCommandSender console = message -> System.out.println("[CONSOLE] " + message);

    public void enable(JavaPlugin plugin) {
        plugin.onEnable();
        plugins.add(plugin);
    }

    public StubPlayer join(String name, String... permissions) {
        StubPlayer player = new StubPlayer(name, permissions);
        players.put(player.getUniqueId(), player);
        return player;
    }

    /** A command line ("/cmd args") runs a declared command; other text is chat, sent in the event's format to its recipients. */
    public void chat(Player player, String text) {
        // A command skips the PlayerCommandPreprocessEvent that Bukkit fires before running it.
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<Player>(players.values()));
        callEvent(event);
        String line = String.format(event.getFormat(), player.getName(), event.getMessage());
        for (Player recipient : event.getRecipients()) recipient.sendMessage(line);
    }

    public void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
    }

    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (JavaPlugin plugin : plugins) {
            // Only names declared in plugin.yml match here; Bukkit also knows aliases and
            // plugin:command names.
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command.");
    }

    public ConsoleCommandSender getConsole() {
        return console;
    }

    /** Hands the event to every registered method marked @EventHandler whose parameter takes it. */
    public void callEvent(Object event) {
        // Handlers run in registration order whatever their priority, and only public ones are
        // found because getMethods is searched; Bukkit also finds non-public ones.
        for (Listener listener : new ArrayList<>(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + listener.getClass().getName());
                        (e.getCause() == null ? e : e.getCause()).printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /** Runs the task on a thread of its own, which does not keep the server running. */
    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return new BukkitTask() {
        };
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    /**
     * Only a whole name matches, ignoring case; Bukkit's getPlayer also takes the start of a name.
     */
    @Override
    public Player getPlayer(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }
}
