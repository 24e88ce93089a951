/*
 * Wraps one BungeeCord YAML file. The constructor reads it only when it exists as a regular file;
 * otherwise the object starts empty. set and the getters work on memory, and save() creates
 * missing parent folders before it writes.
 */
package me.dalmevan.livesupportchat.utils;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * A YAML file of the plugin: read when created (empty if it is missing), written again by save().
 */
public class Config {
	
	private final File file;
	/**
	 * The configuration starts empty, so a missing or unreadable file still leaves the getters
	 * something to query.
	 */
	private Configuration configuration = new Configuration();
	
	public Config(File file) {
		this.file = file;
		if(file.isFile()) {
			try {
				configuration = provider().load(file);
			}catch(IOException e) {
				System.out.println("[LiveSupportChatBungee] Could not read " + file + ": " + e.getMessage());
			}
		}
	}
	
	private static ConfigurationProvider provider() {
		return ConfigurationProvider.getProvider(YamlConfiguration.class);
	}
	
	public boolean contains(String path) {
		return configuration.contains(path);
	}
	
	public void set(String path, Object value) {
		configuration.set(path, value);
	}
	
	public void save() {
		try {
			// Parent folders are made first, so the first save into a new plugin folder does not
			// fail.
			file.getAbsoluteFile().getParentFile().mkdirs();
			provider().save(configuration, file);
		}catch(IOException e) {
			System.out.println("[LiveSupportChatBungee] Could not save " + file + ": " + e.getMessage());
		}
	}
	
	public String getString(String path) {
		return configuration.getString(path);
	}
	
	public int getInteger(String path) {
		return configuration.getInt(path);
	}
	
	public Configuration getConfiguration() {
		return configuration;
	}
}
