// Stand-in of the Bukkit API, written from what Choppy calls; not the real API.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public class Block {

    private final Location location;
    private Material type = Material.AIR;

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public Block getRelative(int x, int y, int z) {
        return location.clone().add(x, y, z).getBlock();
    }

    public Location getLocation() {
        return location.clone();
    }

    public int getY() {
        return location.getBlockY();
    }

    public BlockData getBlockData() {
        // An empty BlockData with nothing of this block's state, unlike Bukkit's.
        return new BlockData();
    }

    // Each block drops its own item, whatever the tool.
    public Collection<ItemStack> getDrops(ItemStack tool) {
        return type == Material.AIR ? List.of() : List.of(new ItemStack(type));
    }

    public boolean breakNaturally(ItemStack tool) {
        for (ItemStack drop : getDrops(tool)) {
            location.getWorld().dropItemNaturally(location, drop);
        }
        setType(Material.AIR);
        // Always true, even for air; Bukkit returns false when the block was already air.
        return true;
    }
}
