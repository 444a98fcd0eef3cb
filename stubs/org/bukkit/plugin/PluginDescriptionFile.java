// Stand-in for Bukkit's PluginDescriptionFile of a Bukkit 1.12 server: what a plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final List<String> authors;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<?, ?> commands;

    public PluginDescriptionFile(String name, String main, String... authors) {
        this.name = name;
        this.main = main;
        this.authors = Arrays.asList(authors);
        this.depend = Collections.emptyList();
        this.softDepend = Collections.emptyList();
        this.commands = Collections.emptyMap();
    }

    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> map = (Map<?, ?>) new Yaml().load(stream);
        // A missing name or main gives the text "null", where Bukkit throws
        // InvalidDescriptionException; no version is needed.
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        // Bukkit also reads a single author key; only authors is read here.
        authors = list(map.get("authors"));
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        commands = map.get("commands") instanceof Map ? (Map<?, ?>) map.get("commands") : Collections.emptyMap();
    }

    private static List<String> list(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof List) {
            ((List<?>) value).forEach(element -> list.add(String.valueOf(element)));
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<?, ?> getCommands() {
        return commands;
    }
}
