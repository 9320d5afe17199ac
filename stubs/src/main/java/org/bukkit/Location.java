// Stand-in of the Bukkit API, written from what Choppy calls; not the real API.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location {

    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Block getBlock() {
        return world.getBlockAt((int) Math.floor(x), getBlockY(), (int) Math.floor(z));
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public double getY() {
        return y;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    @Override
    public boolean equals(Object other) {
        // Compares the world by identity and has no yaw or pitch; Bukkit's Location also compares
        // yaw and pitch.
        return other instanceof Location o && o.world == world && o.x == x && o.y == y && o.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }
}
