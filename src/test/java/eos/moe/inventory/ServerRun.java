package eos.moe.inventory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;

/**
 * The stand-in server with the plugin, started as the README's start does, in a folder of the test's;
 * console lines are typed and what they print is read back.
 */
public class ServerRun implements AutoCloseable {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final CraftServer server;
    private boolean stopped;
    public final File folder;

    public ServerRun(File root, String... plugins) throws Exception {
        server = new CraftServer(root, new PrintStream(output, true, "UTF-8"));
        server.start(plugins);
        folder = dataFolder(root);
    }

    public static File dataFolder(File root) {
        return new File(root, "plugins/DragonInventory");
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public String printed() {
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Types the console lines; returns what was printed meanwhile. */
    public String type(String... lines) {
        int from = printed().length();
        for (String line : lines) {
            server.console(line);
        }
        return printed().substring(from);
    }

    public String ticks(int count) {
        int from = printed().length();
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return printed().substring(from);
    }

    /** Ticks until the text is printed, for at most ten seconds; returns what was printed meanwhile. */
    public String tickUntil(String text) throws InterruptedException {
        int from = printed().length();
        for (int i = 0; i < 500 && !printed().substring(from).contains(text); i++) {
            server.tick();
            Thread.sleep(20);
        }
        return printed().substring(from);
    }

    public String stop() {
        int from = printed().length();
        stopped = true;
        server.stop();
        return printed().substring(from);
    }

    @Override
    public void close() {
        if (!stopped) {
            stop();
        }
    }
}
