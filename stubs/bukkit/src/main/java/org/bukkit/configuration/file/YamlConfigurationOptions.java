/* Stand-in of Bukkit's org.bukkit.configuration.file.YamlConfigurationOptions: the header of a saved file. */
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private String header;
    private boolean copyHeader;

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    public boolean copyHeader() {
        return copyHeader;
    }

    /** Only with copyHeader set is the header written on save. */
    public YamlConfigurationOptions copyHeader(boolean value) {
        copyHeader = value;
        return this;
    }
}
