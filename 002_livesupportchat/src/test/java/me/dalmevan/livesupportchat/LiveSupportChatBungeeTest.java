/*
 * Runs the BungeeCord plugin end to end on one StubProxy that every test shares. A one-time setup
 * enables the plugins from the working directory, keeps the config text first written, lowers
 * DelayInSecs to 1 and reloads. Staff (support permission), Bob and Carol join before each test,
 * and every online player quits after it, so the enabled plugin outlives each test. Tests send
 * commands and chat through the proxy and check the last message each player got. Config edits are
 * followed by a reload and restored in finally blocks.
 */
package me.dalmevan.livesupportchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.bungee.StubPlayer;
import stub.bungee.StubProxy;

/** The BungeeCord plug-in, loaded from its jar by the API's PluginManager and driven by players' chat lines. */
class LiveSupportChatBungeeTest {
    private static final Path CONFIG = Paths.get("plugins/LiveSupportChatBungee/config.yml");
    /**
     * This field is static because one proxy and one enabled plugin serve every test, and nothing
     * enables the plugin again between tests.
     */
    private static StubProxy proxy;
    /**
     * The file as the plugin first wrote it, read before the delay edit changes it, so the
     * defaults test can still see DelayInSecs: 15.
     */
    private static String firstWritten;

    private StubPlayer staff;
    private StubPlayer bob;
    private StubPlayer carol;

    /** Enables the built jar in target/ once, then shortens the spam delay to one second. */
    @BeforeAll
    static void startProxy() throws IOException {
        Files.deleteIfExists(CONFIG);
        proxy = new StubProxy();
        proxy.enablePlugins(new File("."));
        firstWritten = read();
        edit("DelayInSecs: 15", "DelayInSecs: 1");
        // The plugin is already enabled with the old delay, so it must reload to use the new one.
        reload();
    }

    @BeforeEach
    void join() {
        staff = proxy.join("Staff", "SupportChat.support");
        bob = proxy.join("Bob");
        carol = proxy.join("Carol");
    }

    @AfterEach
    void quitAll() {
        // Quitting everyone leaves the queue and ends any chat, as the disconnect test checks.
        // That way requests and chats do not carry over on the shared plugin.
        for (ProxiedPlayer player : proxy.getPlayers()) proxy.quit(player);
    }

    @Test
    void firstStartWritesDefaultsAndRegistersTheCommand() throws IOException {
        assertTrue(firstWritten.contains("  InformSupporterAboutSupportAccept: '&a%supporter% is now with %pname% in the Support-Chat.'"), firstWritten);
        assertTrue(firstWritten.contains("  DelayInSecs: 15\n"), firstWritten);
        String edited = read();
        reload();
        assertEquals(edited, read());
        // The tests type both /support and /sup. Here the proxy's registered commands must include
        // the name sup.
        assertTrue(proxy.getPluginManager().getCommands().stream().map(e -> e.getKey()).anyMatch("sup"::equals));
        run(bob, "/support");
        told(bob, "You have sent successfully a support request!");
    }

    @Test
    void playerQueuesAndFreeSupportersAreTold() {
        run(bob, "/sup");
        told(bob, "You have sent successfully a support request!");
        told(staff, "The player Bob needs support!");

        run(bob, "/sup");
        told(bob, "You are already in the support-req queue!");
        // Once the supporter takes Bob, a new request from Bob is refused because he is already in
        // the chat.
        run(staff, "/sup");
        run(bob, "/sup");
        told(bob, "You are already in the Support-Chat!");
        run(carol, "/sup");
        run(carol, "/sup leave");
        run(carol, "/sup");
        told(carol, "Please wait a few seconds to request support again");
        proxy.quit(staff);
        StubPlayer dave = proxy.join("Dave");
        run(dave, "/sup");
        told(dave, "No supporter is online, try later to request support!");
    }

    @Test
    void supporterTakesTheOldestRequestAndOthersAreTold() {
        // A second supporter who does not take the request is told who took whom.
        StubPlayer eve = proxy.join("Eve", "SupportChat.support");
        run(staff, "/sup");
        told(staff, "Nobody need support.");
        run(bob, "/sup");
        run(carol, "/sup");
        run(staff, "/sup");
        told(staff, "You are now in Support-Chat with: Bob");
        told(bob, "Your support request has been accepted. You are now in Support-Chat with Staff");
        told(eve, "Staff is now with Bob in the Support-Chat.");
    }

    @Test
    void listShowsTheQueue() {
        run(staff, "/sup list");
        told(staff, "Nobody need support.");
        run(bob, "/sup");
        run(carol, "/sup");
        run(staff, "/sup list");
        told(staff, "Support-List\u00A77: \u00A76Bob\u00A7a, \u00A76Carol\u00A7a, ");
        run(bob, "/sup list");
        told(bob, "You dont have permissions for this command!");
    }

    @Test
    void leaveTakesThePlayerOutOfTheQueue() {
        run(bob, "/sup leave");
        told(bob, "You are not in the support-req queue!");
        run(bob, "/sup");
        run(bob, "/sup leave");
        told(bob, "You have left the queue!");
        run(staff, "/sup list");
        told(staff, "Nobody need support.");
        run(bob, "/sup");
        told(bob, "Please wait a few seconds");
    }

    @Test
    void supporterClosesTheChat() {
        run(staff, "/sup close");
        told(staff, "You are not in the supportchat.");
        run(bob, "/sup");
        run(staff, "/sup");
        run(bob, "/sup close");
        told(bob, "You dont have permissions for this command!");
        run(staff, "/sup close");
        told(bob, "The Support-Chat has been closed!");
        told(staff, "You have closed the Support-Chat!");
        run(staff, "/sup close");
        told(staff, "You are not in the supportchat.");
        run(bob, "/sup");
        told(bob, "Please wait a few seconds");
    }

    @Test
    void reloadReadsTheConfigAgain() throws IOException {
        // Only this extra player holds the reload permission. Staff here has the support
        // permission alone.
        StubPlayer admin = proxy.join("Admin", "SupportChat.reload");
        run(bob, "/sup reload");
        told(bob, "You dont have permissions for this command!");
        // The message is changed on disk, so the reply proves the file was read again.
        edit("Sucessfully reloaded the plugin.", "Config read again.");
        try {
            run(admin, "/sup reload");
            told(admin, "Config read again.");
        } finally {
            edit("Config read again.", "Sucessfully reloaded the plugin.");
            // Restoring the file is not enough, because the shared plugin keeps what it last read.
            // It is reloaded as well.
            reload();
        }
    }

    @Test
    void supporterTakesANamedPlayer() {
        run(bob, "/sup");
        run(carol, "/sup");
        // Cases: an offline name, a player who is online but not queued, a non-supporter, and a
        // lower-case name that is matched to the queued Carol.
        run(staff, "/sup Zed");
        told(staff, "The player Zed is not online.");
        run(staff, "/sup Staff");
        told(staff, "The player Staff doesnt need any support.");
        run(bob, "/sup Carol");
        told(bob, "You dont have permissions for this command!");
        run(staff, "/sup carol");
        told(staff, "You are now in Support-Chat with: Carol");
        told(carol, "You are now in Support-Chat with Staff");
    }

    @Test
    void kickTakesAPlayerOutOfTheQueue() {
        run(bob, "/sup");
        // Carol is online but not queued, Zed is offline, and Carol may not kick.
        run(staff, "/sup kick Carol");
        told(staff, "Carol is not in queue.");
        run(staff, "/sup kick Zed");
        told(staff, "The player Zed is not online.");
        run(carol, "/sup kick Bob");
        told(carol, "You dont have permissions for this command!");
        run(staff, "/sup kick Bob");
        told(staff, "You kicked Bob out of the support queue.");
        // The kicked player hears the leave message and is under the spam timer afterwards.
        told(bob, "You have left the queue!");
        run(bob, "/sup");
        told(bob, "Please wait a few seconds");
    }

    @Test
    void supportChatReachesOnlyThePairAndEchoes() {
        run(bob, "/sup");
        run(staff, "/sup");
        // Counted now to show that Carol gets nothing while the pair talk.
        int carolHeard = carol.getMessages().size();
        run(bob, "my house burnt");
        // Both the partner and the sender get the line. The player's text is coloured with code 6
        // and the supporter's with code a.
        told(staff, "\u00A73 Bob\u00A77: \u00A76my house burnt");
        told(bob, "\u00A73 Bob\u00A77: \u00A76my house burnt");
        run(staff, "on my way");
        told(bob, "\u00A73 Staff\u00A77: \u00A7aon my way");
        told(staff, "\u00A73 Staff\u00A77: \u00A7aon my way");
        assertEquals(carolHeard, carol.getMessages().size());
        // Commands still work while a player is in the chat, and they keep their permission
        // checks.
        run(bob, "/sup list");
        told(bob, "You dont have permissions for this command!");
        run(carol, "hello all");
        told(staff, "<Carol> hello all");
        told(bob, "<Carol> hello all");
    }

    @Test
    void tabCompletesQueuedNamesForSupporters() {
        run(carol, "/sup");
        StubPlayer carl = proxy.join("Carl");
        run(carl, "/sup");
        // Carol then Carl queue, so matches come in queue order. Matching ignores letter case and
        // treats the typed text as a prefix, and the alias /support completes too. An empty
        // argument and a player without the support permission both get no suggestions.
        assertEquals(Arrays.asList("Carol", "Carl"), proxy.tab(staff, "/sup ca"));
        assertEquals(Collections.singletonList("Carl"), proxy.tab(staff, "/support CARL"));
        assertEquals(Collections.emptyList(), proxy.tab(staff, "/sup "));
        assertEquals(Collections.emptyList(), proxy.tab(bob, "/sup ca"));
    }

    @Test
    void disconnectLeavesTheQueueAndEndsTheChat() {
        run(bob, "/sup");
        proxy.quit(bob);
        run(staff, "/sup list");
        told(staff, "Nobody need support.");

        run(carol, "/sup");
        run(staff, "/sup");
        // Disconnecting from either side of a chat closes it and tells the player left behind.
        proxy.quit(carol);
        told(staff, "You have closed the Support-Chat!");

        StubPlayer dave = proxy.join("Dave");
        run(dave, "/sup");
        run(staff, "/sup");
        proxy.quit(staff);
        told(dave, "The Support-Chat has been closed!");
    }

    @Test
    void spamTimerEndsAfterItsDelayAndCanBeSwitchedOff() throws IOException {
        run(bob, "/sup");
        run(bob, "/sup leave");
        run(bob, "/sup");
        told(bob, "Please wait a few seconds");
        // Each poll asks again. Refusals while the one-second timer runs are expected, and the
        // loop stops at the first accepted request within ten seconds.
        waitFor(() -> {
            run(bob, "/sup");
            return last(bob).contains("You have sent successfully a support request!");
        });

        // Every occurrence of Enabled: true is turned off and reload makes the running plugin read
        // it, so leaving and asking again is accepted at once.
        edit("Enabled: true", "Enabled: false");
        try {
            reload();
            run(carol, "/sup");
            run(carol, "/sup leave");
            run(carol, "/sup");
            told(carol, "You have sent successfully a support request!");
        } finally {
            edit("Enabled: false", "Enabled: true");
            // Switched back and reloaded so that later tests on the shared plugin have the spam
            // timer again.
            reload();
        }
    }

    @Test
    void consoleGetsNoReplyAndChangesNothing() {
        run(bob, "/sup");
        int staffHeard = staff.getMessages().size();
        // dispatchCommand must report the command as handled. Yet the supporter hears nothing, and
        // the kick leaves Bob queued, as the list shows.
        assertTrue(proxy.getPluginManager().dispatchCommand(proxy.getConsole(), "sup"));
        proxy.getPluginManager().dispatchCommand(proxy.getConsole(), "sup kick Bob");
        assertEquals(staffHeard, staff.getMessages().size());
        run(staff, "/sup list");
        told(staff, "\u00A76Bob\u00A7a, ");
    }

    private static void reload() {
        // A temporary player with the reload permission runs the reload and then quits, so it is
        // not among any test's players.
        StubPlayer admin = proxy.join("Reloader", "SupportChat.reload");
        run(admin, "/sup reload");
        proxy.quit(admin);
    }

    private static void run(StubPlayer player, String line) {
        proxy.chat(player, line);
    }

    private static String last(StubPlayer player) {
        List<String> messages = player.getMessages();
        // Empty when nothing was received, so told fails with its own message rather than an index
        // error.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    private static void told(StubPlayer player, String text) {
        // Only the latest message is checked, by substring, so a check must follow its action
        // right away.
        assertTrue(last(player).contains(text), player.getName() + " was last told: " + last(player));
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String read() throws IOException {
        return new String(Files.readAllBytes(CONFIG), StandardCharsets.UTF_8);
    }

    private static void edit(String from, String to) throws IOException {
        // Replaces every occurrence. Text that is missing leaves the file unchanged, with no
        // error.
        Files.write(CONFIG, read().replace(from, to).getBytes(StandardCharsets.UTF_8));
    }
}
