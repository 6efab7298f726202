// Stand-in host (not the real Paper server): the start. Loads the plug-in jar by its plugin.yml into a
// stand-in server with an overworld and an End (pillars and crystals), ticks 20 times a second and reads
// console commands from standard input; besides the plug-in's commands it knows "join NAME" and "stop".
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EnderCrystal;

public final class StandinHost {
    private StandinHost() {
    }

    /** The End's ten obsidian pillars around the island's centre, each with a crystal on top. */
    public static void buildEnd(StandinServer server) {
        StandinWorld end = server.getWorld("world_the_end");
        for (int i = 0; i < 10; i++) {
            double angle = 2 * Math.PI * i / 10;
            int x = (int) Math.round(42 * Math.cos(angle));
            int z = (int) Math.round(42 * Math.sin(angle));
            int top = 76 + 3 * i;
            for (int y = 61; y <= top; y++) {
                end.setTypeAt(x, y, z, Material.OBSIDIAN);
            }
            end.spawn(new Location(end, x + 0.5, top + 1, z + 0.5), EnderCrystal.class);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: StandinHost <plugin jar> [plugins folder]");
            System.exit(2);
        }
        StandinServer server = new StandinServer();
        server.output = System.out::println;
        buildEnd(server);
        server.loadPlugin(new File(args[0]), new File(args.length > 1 ? args[1] : "run/plugins"));
        ConcurrentLinkedQueue<String> lines = new ConcurrentLinkedQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line.trim());
                }
            } catch (java.io.IOException exception) {
                exception.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Ready: type a command (e.g. dragonbuff reload), join NAME, or stop.");
        while (true) {
            long start = System.currentTimeMillis();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals("stop")) {
                    server.disablePlugins();
                    return;
                } else if (line.startsWith("join ")) {
                    server.join(line.substring(5).trim());
                } else if (!line.isEmpty()) {
                    server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
                }
            }
            server.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
    }
}
