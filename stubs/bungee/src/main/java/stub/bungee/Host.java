/* Stand-in of a BungeeCord proxy's console: enables the plug-ins in plugins/, then takes a line at a time from standard input. */
package stub.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public final class Host {
    private Host() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StubProxy proxy = new StubProxy();
        new File("plugins").mkdirs();
        proxy.enablePlugins(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            try {
                run(proxy, line.trim());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** join NAME [PERMISSION ...] | chat NAME TEXT | tab NAME TEXT | quit NAME | console COMMAND */
    private static void run(StubProxy proxy, String line) {
        String[] words = line.split(" +", 3);
        if (words[0].equals("console") && words.length > 1) {
            // An unknown command prints nothing here; the proxy's console answers that the command
            // was not found.
            proxy.getPluginManager().dispatchCommand(proxy.getConsole(), line.substring("console".length()).trim());
        } else if (words[0].equals("join") && words.length > 1) {
            String[] names = line.split(" +");
            proxy.join(names[1], Arrays.copyOfRange(names, 2, names.length));
        } else if ((words[0].matches("chat|tab") && words.length == 3) || (words[0].equals("quit") && words.length == 2)) {
            ProxiedPlayer player = proxy.getPlayer(words[1]);
            if (player == null) {
                System.out.println(words[1] + " is not online");
            } else if (words[0].equals("chat")) {
                proxy.chat(player, words[2]);
            } else if (words[0].equals("tab")) {
                System.out.println("[" + player.getName() + "] suggestions: " + proxy.tab(player, words[2]));
            } else {
                proxy.quit(player);
            }
        } else if (!line.isEmpty()) {
            System.out.println("Lines: join NAME [PERMISSION ...] | chat NAME TEXT | tab NAME TEXT | quit NAME | console COMMAND");
        }
    }
}
