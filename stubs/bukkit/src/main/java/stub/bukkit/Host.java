/* Stand-in of a Bukkit server's console: enables the plug-ins in plugins/, then takes a line at a time from standard input. */
package stub.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Host {
    private Host() {
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        Bukkit.setServer(server);
        // Jars are enabled in the order listFiles gives, while Bukkit sorts plug-ins by their
        // declared dependencies.
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
            Map<String, Object> description;
            try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
                description = new Yaml().load(in);
            }
            // No onLoad call comes first, as it does on Bukkit.
            server.enable((JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance());
            System.out.println("Enabled " + description.get("name") + " " + description.get("version"));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            try {
                run(server, line.trim());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** join NAME [PERMISSION ...] | chat NAME TEXT | quit NAME | console COMMAND */
    private static void run(StubServer server, String line) {
        String[] words = line.split(" +", 3);
        if (words[0].equals("console") && words.length > 1) {
            server.dispatch(server.getConsole(), line.substring("console".length()).trim());
        } else if (words[0].equals("join") && words.length > 1) {
            String[] names = line.split(" +");
            server.join(names[1], Arrays.copyOfRange(names, 2, names.length));
        } else if ((words[0].equals("chat") && words.length == 3) || (words[0].equals("quit") && words.length == 2)) {
            Player player = server.getPlayer(words[1]);
            if (player == null) {
                System.out.println(words[1] + " is not online");
            } else if (words[0].equals("chat")) {
                server.chat(player, words[2]);
            } else {
                server.quit(player);
            }
        } else if (!line.isEmpty()) {
            System.out.println("Lines: join NAME [PERMISSION ...] | chat NAME TEXT | quit NAME | console COMMAND");
        }
    }
}
