// Stand-in of the Bukkit API, written from what Choppy calls; not the real API.
package org.bukkit;

public enum Sound {
    BLOCK_WOOD_BREAK, BLOCK_GRASS_PLACE
}
