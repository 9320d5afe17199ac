// Stand-in of a Bukkit world: keeps its blocks by coordinates and records the items dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {

    private final Map<Location, Block> blocks = new HashMap<>();
    private final List<ItemStack> droppedItems = new ArrayList<>();

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(new Location(this, x, y, z), Block::new);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /**
     * Only records the item; Bukkit spawns an item entity there and returns it.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item);
    }

    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }
}
