// Stand-in of the Bukkit API, written from what Choppy calls; not the real API.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {

    private final Material type;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }
}
