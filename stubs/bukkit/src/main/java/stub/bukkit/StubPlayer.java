/* Stand-in of a player on the Bukkit server: prints and keeps every message it is sent. */
package stub.bukkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class StubPlayer implements Player {
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();

    public StubPlayer(String name, String... permissions) {
        this.name = name;
        for (String permission : permissions) this.permissions.add(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Every message this player has been sent, oldest first. */
    public List<String> getMessages() {
        return messages;
    }
}
