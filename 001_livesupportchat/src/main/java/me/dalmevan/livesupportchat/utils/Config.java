/*
 * Wraps one Bukkit YAML file. The constructor loads it once, set and the getters act only on the
 * copy held in memory, and nothing reaches disk until save() is called.
 */
package me.dalmevan.livesupportchat.utils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file of the plugin: read when created, written again by save().
 */
public class Config {
    private final File file;
    private final YamlConfiguration configuration;

    public Config(File file) {
        this.file = file;
        this.configuration = YamlConfiguration.loadConfiguration(file);
    }

    public boolean isSet(String path) {
        return configuration.isSet(path);
    }

    public void set(String path, Object value) {
        configuration.set(path, value);
    }

    public void save() {
        try {
            configuration.save(file);
        } catch (IOException e) {
            // A failed write is only printed, so the caller goes on with values that are held in
            // memory but are not on disk.
            System.out.println("[LiveSupportChat] Could not save " + file + ": " + e.getMessage());
        }
    }

    public String getString(String path) {
        return configuration.getString(path);
    }

    public int getInteger(String path) {
        return configuration.getInt(path);
    }

    public YamlConfiguration getConfiguration() {
        return configuration;
    }
}
