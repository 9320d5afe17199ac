// Stand-in of the Bukkit API, written from what Choppy calls; not the real API.
package org.bukkit.event;

public interface Listener {
}
