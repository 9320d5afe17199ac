// Stand-in of the Bukkit API, written from what Choppy calls; not the real API.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {

    Server getServer();
}
