// Stand-in of a Bukkit server: loads the plug-in through plugin.yml and runs scheduled tasks on ticks.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitRunnable> tasks = new ArrayList<>();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    // As a server does: plugin.yml from the classpath, the class its main names created and enabled.
    public void loadPlugin() throws Exception {
        String yml = new String(getClass().getClassLoader().getResourceAsStream("plugin.yml").readAllBytes());
        Matcher main = Pattern.compile("(?m)^main:\\s*(\\S+)").matcher(yml);
        main.find();
        JavaPlugin plugin = (JavaPlugin) Class.forName(main.group(1)).getDeclaredConstructor().newInstance();
        plugin.enable(this);
    }

    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    // Runs one tick; returns whether any task is still scheduled.
    public boolean tick() {
        tasks.removeIf(task -> !task.tick());
        return !tasks.isEmpty();
    }
}
