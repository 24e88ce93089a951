/* Stand-in of a player connected to the BungeeCord proxy: prints and keeps every message it is sent; the rest of the connection is absent. */
package stub.bungee;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ServerConnectRequest;
import net.md_5.bungee.api.ServerLink;
import net.md_5.bungee.api.SkinConfiguration;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.dialog.Dialog;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.score.Scoreboard;

public class StubPlayer implements ProxiedPlayer {
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();

    public StubPlayer(String name, String... permissions) {
        this.name = name;
        for (String permission : permissions) this.permissions.add(permission.toLowerCase(Locale.ROOT));
    }

    /** Every message this player has been sent, as legacy text, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getUUID() {
        return uniqueId.toString();
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    public void setPermission(String permission, boolean value) {
        if (value) permissions.add(permission.toLowerCase(Locale.ROOT));
        else permissions.remove(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    public Collection<String> getPermissions() {
        return Collections.unmodifiableSet(permissions);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public void sendMessages(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    @Override
    public void sendMessage(BaseComponent... message) {
        sendMessage(TextComponent.toLegacyText(message));
    }

    @Override
    public void sendMessage(BaseComponent message) {
        sendMessage(message.toLegacyText());
    }

    /**
     * The position is dropped, so action-bar and system text is kept and printed like chat.
     */
    @Override
    public void sendMessage(ChatMessageType position, BaseComponent... message) {
        sendMessage(message);
    }

    @Override
    public void sendMessage(ChatMessageType position, BaseComponent message) {
        sendMessage(message);
    }

    @Override
    public void sendMessage(UUID sender, BaseComponent... message) {
        sendMessage(message);
    }

    @Override
    public void sendMessage(UUID sender, BaseComponent message) {
        sendMessage(message);
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * Ignored, so getDisplayName keeps giving the name, where the proxy stores the new one.
     */
    @Override
    public void setDisplayName(String name) {
    }

    @Override
    public Collection<String> getGroups() {
        return Collections.emptySet();
    }

    @Override
    public void addGroups(String... groups) {
    }

    @Override
    public void removeGroups(String... groups) {
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Like the other connect overloads, does nothing and runs no callback; the proxy would switch
     * the player's server.
     */
    @Override
    public void connect(ServerInfo target) {
    }

    @Override
    public void connect(ServerInfo target, ServerConnectEvent.Reason reason) {
    }

    @Override
    public void connect(ServerInfo target, Callback<Boolean> callback) {
    }

    @Override
    public void connect(ServerInfo target, Callback<Boolean> callback, ServerConnectEvent.Reason reason) {
    }

    @Override
    public void connect(ServerConnectRequest request) {
    }

    /**
     * Null, where the proxy gives a connected player's current server, so a call on its result
     * throws.
     */
    @Override
    public Server getServer() {
        return null;
    }

    @Override
    public int getPing() {
        return 0;
    }

    @Override
    public void sendData(String channel, byte[] data) {
    }

    @Override
    public PendingConnection getPendingConnection() {
        return null;
    }

    /**
     * Does nothing, where the proxy sends the text on to the player's server.
     */
    @Override
    public void chat(String message) {
    }

    @Override
    public ServerInfo getReconnectServer() {
        return null;
    }

    @Override
    public void setReconnectServer(ServerInfo server) {
    }

    @Override
    public Locale getLocale() {
        return null;
    }

    @Override
    public byte getViewDistance() {
        return 0;
    }

    @Override
    public ChatMode getChatMode() {
        return ChatMode.SHOWN;
    }

    @Override
    public boolean hasChatColors() {
        return true;
    }

    @Override
    public SkinConfiguration getSkinParts() {
        return null;
    }

    @Override
    public MainHand getMainHand() {
        return MainHand.RIGHT;
    }

    @Override
    public void setTabHeader(BaseComponent header, BaseComponent footer) {
    }

    @Override
    public void setTabHeader(BaseComponent[] header, BaseComponent[] footer) {
    }

    @Override
    public void resetTabHeader() {
    }

    @Override
    public void sendTitle(Title title) {
    }

    @Override
    public boolean isForgeUser() {
        return false;
    }

    @Override
    public Map<String, String> getModList() {
        return Collections.emptyMap();
    }

    @Override
    public Scoreboard getScoreboard() {
        return null;
    }

    @Override
    public CompletableFuture<byte[]> retrieveCookie(String cookie) {
        return null;
    }

    @Override
    public void storeCookie(String cookie, byte[] data) {
    }

    @Override
    public void transfer(String host, int port) {
    }

    @Override
    public String getClientBrand() {
        return null;
    }

    @Override
    public void clearDialog() {
    }

    @Override
    public void showDialog(Dialog dialog) {
    }

    @Override
    public void sendServerLinks(List<ServerLink> links) {
    }

    @Override
    public InetSocketAddress getAddress() {
        return null;
    }

    @Override
    public SocketAddress getSocketAddress() {
        return null;
    }

    /**
     * Like the other disconnect overloads, ignored: the player stays in StubProxy's list, since
     * only StubProxy.quit removes it and fires PlayerDisconnectEvent.
     */
    @Override
    public void disconnect(String reason) {
    }

    @Override
    public void disconnect(BaseComponent... reason) {
    }

    @Override
    public void disconnect(BaseComponent reason) {
    }

    @Override
    public Unsafe unsafe() {
        return null;
    }
}
