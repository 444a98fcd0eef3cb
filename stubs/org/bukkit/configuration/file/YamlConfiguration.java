// Stand-in for Bukkit's YamlConfiguration of a Bukkit 1.12 server, through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        Map<String, Object> values = toMap();
        if (values.isEmpty()) {
            return "";
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(values);
    }

    /** Reads the text over what this configuration holds; a document that is no map is refused. */
    @Override
    public void loadFromString(String contents) {
        Object values = new Yaml().load(contents);
        if (values instanceof Map) {
            load((Map<?, ?>) values);
        } else if (values != null) {
            throw new IllegalArgumentException("Top level is not a Map.");
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (Exception e) {
            Bukkit.getServer().getLogger().severe("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
