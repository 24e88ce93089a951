/* Stand-in of Bukkit's org.bukkit.command.PluginCommand: a command declared in plugin.yml, run by its executor. */
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** A command that has no executor does nothing and answers false. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
