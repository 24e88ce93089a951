/*
 * Stand-in of the bStats metrics client. Its service can't be reached and the plugin has no
 * service id, so this keeps the charts it is given, prints each once and sends nothing.
 */
package me.dalmevan.livesupportchat.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
    private final List<SimplePie> charts = new ArrayList<>();

    public Metrics(JavaPlugin plugin) {
    }

    public void addCustomChart(SimplePie chart) {
        charts.add(chart);
        System.out.println("[Metrics] chart " + chart.chartId + ": " + chart.getValue() + " (kept, not sent)");
    }

    public abstract static class SimplePie {
        private final String chartId;

        public SimplePie(String chartId) {
            this.chartId = chartId;
        }

        public abstract String getValue();
    }
}
