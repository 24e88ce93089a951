/*
 * Runs the Bukkit plugin end to end. Before each test a new StubServer is put into the static
 * Bukkit gateway, Staff (support and reload permissions), Bob and Carol join, and a new Main is
 * enabled. Tests send commands and chat through the server and assert on the last message each
 * player got. A one-time setup writes the default config and lowers DelayInSecs to 1 so spam-timer
 * waits stay short. The file on disk is shared by every test, so a test that edits it restores the
 * text in a finally block.
 */
package me.dalmevan.livesupportchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.dalmevan.livesupportchat.main.Main;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;
import stub.bukkit.StubServer;

/** The Bukkit plug-in, enabled on the stand-in server and driven by its players' chat lines. */
class LiveSupportChatTest {
    /**
     * This path is relative to the working directory. The plugin writes its config here on enable,
     * and the tests read and rewrite the file in place.
     */
    private static final Path CONFIG = Paths.get("plugins/LiveSupportChat/config.yml");

    private StubServer server;
    private StubPlayer staff;
    private StubPlayer bob;
    private StubPlayer carol;

    /** Writes the defaults once, then shortens the spam delay to one second. */
    @BeforeAll
    static void shortSpamDelay() throws IOException {
        // Deleting the file first makes the enable below write fresh defaults, so the edit finds
        // the text DelayInSecs: 15 to replace.
        Files.deleteIfExists(CONFIG);
        // The plugin reaches the server through the static Bukkit gateway, so the server has to be
        // set before onEnable runs.
        Bukkit.setServer(new StubServer());
        new Main().onEnable();
        edit("DelayInSecs: 15", "DelayInSecs: 1");
    }

    @BeforeEach
    void start() {
        server = new StubServer();
        Bukkit.setServer(server);
        // Staff is the only player given the support and reload permissions. Bob and Carol are
        // refused those commands in the tests below.
        staff = server.join("Staff", "SupportChat.support", "SupportChat.reload");
        bob = server.join("Bob");
        carol = server.join("Carol");
        server.enable(new Main());
    }

    @Test
    void firstStartWritesDefaultsLaterStartKeepsTheFile() throws IOException {
        Files.delete(CONFIG);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured to see which metrics charts the plugin registers. The finally block
        // restores System.out even if enabling throws.
        System.setOut(new PrintStream(printed, true));
        try {
            server.enable(new Main());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("chart default_locale"), printed.toString());
        String written = read();
        assertTrue(written.startsWith("# https://dev.example/projects/supportplugin\n# Variables: \n# %pname% = Playername\n"), written);
        assertTrue(written.contains("  KickPlayerNotInQueue: '&c%pname% is not in queue.'"), written);
        assertTrue(written.contains("  DelayInSecs: 15\n"), written);

        // The rewrite above brought back DelayInSecs: 15, so the short delay is set again. The
        // next enable must then leave the edited file unchanged byte for byte.
        edit("DelayInSecs: 15", "DelayInSecs: 1");
        String edited = read();
        server.enable(new Main());
        assertEquals(edited, read());
        run(bob, "/support");
        told(bob, "You have sent successfully a support request!");
    }

    @Test
    void playerQueuesAndFreeSupportersAreTold() {
        run(bob, "/support");
        told(bob, "You have sent successfully a support request!");
        told(staff, "The player Bob needs support!");

        // A second request while queued is refused. A request made right after leaving falls
        // inside the one-second spam delay.
        run(bob, "/support");
        told(bob, "You are already in the support-req queue!");
        run(bob, "/support leave");
        run(bob, "/support");
        told(bob, "Please wait a few seconds to request support again");
        server.quit(staff);
        run(carol, "/support");
        told(carol, "No supporter is online, try later to request support!");
    }

    @Test
    void supporterTakesTheOldestRequest() {
        run(staff, "/support");
        told(staff, "Nobody need support.");
        // Bob queues before Carol, so a plain /support from the supporter takes the oldest entry,
        // which is Bob.
        run(bob, "/support");
        run(carol, "/support");
        run(staff, "/support");
        told(staff, "You are now in Support-Chat with: Bob");
        told(bob, "Your support request has been accepted. You are now in Support-Chat with Staff");
    }

    @Test
    void listShowsTheQueue() {
        run(staff, "/support list");
        told(staff, "Nobody need support.");
        run(bob, "/support");
        run(carol, "/support");
        run(staff, "/support list");
        // Every name is followed by a separator, the last one too. The section-sign colour codes
        // are part of the expected text.
        told(staff, "\u00A7cSupport-List\u00A77: \u00A76Bob\u00A7a, \u00A76Carol\u00A7a, ");
        run(bob, "/support list");
        told(bob, "You dont have permissions for this command!");
    }

    @Test
    void leaveTakesThePlayerOutOfTheQueue() {
        run(bob, "/support leave");
        told(bob, "You are not in the support-req queue!");
        run(bob, "/support");
        run(bob, "/support leave");
        told(bob, "You have left the queue!");
        run(staff, "/support list");
        told(staff, "Nobody need support.");
        // Leaving also starts the spam timer, so the immediate new request is refused.
        run(bob, "/support");
        told(bob, "Please wait a few seconds");
    }

    @Test
    void supporterClosesTheChat() {
        run(staff, "/support close");
        told(staff, "You are not in the supportchat.");
        run(bob, "/support");
        run(staff, "/support");
        // Only a supporter may close. The player who is in the chat is refused.
        run(bob, "/support close");
        told(bob, "You dont have permissions for this command!");
        run(staff, "/support close");
        told(bob, "The Support-Chat has been closed!");
        told(staff, "You have closed the Support-Chat!");
        run(staff, "/support close");
        told(staff, "You are not in the supportchat.");
        run(bob, "/support");
        told(bob, "Please wait a few seconds");
    }

    @Test
    void reloadReadsTheConfigAgain() throws IOException {
        run(bob, "/support reload");
        told(bob, "You dont have permissions for this command!");
        // The reload message is changed on disk, so the reply proves the file was read again. The
        // finally block restores it because later tests enable from the same file.
        edit("Sucessfully reloaded the plugin.", "Config read again.");
        try {
            run(staff, "/support reload");
            told(staff, "Config read again.");
        } finally {
            edit("Config read again.", "Sucessfully reloaded the plugin.");
        }
    }

    @Test
    void supporterTakesANamedPlayer() {
        run(bob, "/support");
        run(carol, "/support");
        // Three cases: a player who is not online, a player who is online but not queued, and a
        // lower-case name that still finds the queued Carol.
        run(staff, "/support Zed");
        told(staff, "The player Zed is not online.");
        run(staff, "/support Staff");
        told(staff, "The player Staff doesnt need any support.");
        run(bob, "/support Carol");
        told(bob, "You dont have permissions for this command!");
        run(staff, "/support carol");
        told(staff, "You are now in Support-Chat with: Carol");
        told(carol, "You are now in Support-Chat with Staff");
    }

    @Test
    void kickTakesAPlayerOutOfTheQueue() {
        run(bob, "/support");
        // Carol is online but not queued, Zed is not online, and Carol has no permission to kick
        // at all.
        run(staff, "/support kick Carol");
        told(staff, "Carol is not in queue.");
        run(staff, "/support kick Zed");
        told(staff, "The player Zed is not online.");
        run(carol, "/support kick Bob");
        told(carol, "You dont have permissions for this command!");
        run(staff, "/support kick Bob");
        told(staff, "You kicked Bob out of the support queue.");
        told(bob, "You have left the queue!");
        run(bob, "/support");
        told(bob, "Please wait a few seconds");
    }

    @Test
    void supportChatReachesOnlyThePair() {
        run(bob, "/support");
        run(staff, "/support");
        // Counted now so the test can show that Carol receives nothing while the pair talk.
        int carolHeard = carol.getMessages().size();
        server.chat(bob, "my house burnt");
        // The supporter's copy carries the plugin prefix. The sender's own copy is matched only on
        // the part after the prefix, because told checks substrings.
        told(staff, "\u00A77[\u00A7aLiveSupportChat\u00A77]\u00A7r\u00A73 Bob\u00A77: \u00A76my house burnt");
        told(bob, "\u00A73 Bob\u00A77: \u00A76my house burnt");
        // The percent sign checks that text containing % reaches the player unchanged. The
        // supporter's lines use a different colour code from the player's.
        server.chat(staff, "100% on my way");
        told(bob, "\u00A73 Staff\u00A77: \u00A7a100% on my way");
        assertEquals(carolHeard, carol.getMessages().size());
        server.chat(carol, "hello all");
        told(staff, "<Carol> hello all");
        told(bob, "<Carol> hello all");
    }

    @Test
    void quitLeavesTheQueueAndEndsTheChat() {
        run(bob, "/support");
        server.quit(bob);
        run(staff, "/support list");
        told(staff, "Nobody need support.");

        run(carol, "/support");
        run(staff, "/support");
        // Quitting on either side of a running chat closes it and tells the player who stays.
        server.quit(carol);
        told(staff, "You have closed the Support-Chat!");

        StubPlayer dave = server.join("Dave");
        run(dave, "/support");
        run(staff, "/support");
        server.quit(staff);
        told(dave, "The Support-Chat has been closed!");
    }

    @Test
    void spamTimerEndsAfterItsDelayAndCanBeSwitchedOff() throws IOException {
        run(bob, "/support");
        run(bob, "/support leave");
        run(bob, "/support");
        told(bob, "Please wait a few seconds");
        // Each poll sends a fresh request. Refusals while the timer runs are expected, and the
        // loop ends at the first accepted request.
        waitFor(() -> {
            run(bob, "/support");
            return last(bob).contains("You have sent successfully a support request!");
        });

        // Every occurrence of Enabled: true is switched off and a new Main reads the file, so
        // leaving and asking again is accepted at once.
        edit("Enabled: true", "Enabled: false");
        try {
            server.enable(new Main());
            run(carol, "/support");
            run(carol, "/support leave");
            run(carol, "/support");
            told(carol, "You have sent successfully a support request!");
        } finally {
            edit("Enabled: false", "Enabled: true");
        }
    }

    @Test
    void consoleGetsNoReplyAndChangesNothing() {
        run(bob, "/support");
        int staffHeard = staff.getMessages().size();
        // The supporter must hear nothing from these commands, and the kick must not remove Bob,
        // as the list shows afterwards.
        server.dispatch(server.getConsole(), "support");
        server.dispatch(server.getConsole(), "support kick Bob");
        assertEquals(staffHeard, staff.getMessages().size());
        run(staff, "/support list");
        told(staff, "\u00A76Bob\u00A7a, ");
    }

    private void run(StubPlayer player, String line) {
        server.chat(player, line);
    }

    private static String last(StubPlayer player) {
        List<String> messages = player.getMessages();
        // An empty string when nothing was received lets told fail with its own message instead of
        // an index error.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    private static void told(StubPlayer player, String text) {
        // Only the latest message is checked, by substring, so each check must come right after
        // the action that causes it.
        assertTrue(last(player).contains(text), player.getName() + " was last told: " + last(player));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls every 50 ms for at most ten seconds.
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
        // Replaces every occurrence. Text that is not found leaves the file as it was, without an
        // error.
        Files.write(CONFIG, read().replace(from, to).getBytes(StandardCharsets.UTF_8));
    }
}
