// Stand-in of the Bukkit API, written from what Choppy calls; not the real API.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;

    @Override
    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return Logger.getLogger(getClass().getSimpleName());
    }

    public void onEnable() {
    }

    // Called by the server that loaded the plug-in.
    public final void enable(Server server) {
        this.server = server;
        onEnable();
    }
}
