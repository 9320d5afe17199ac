// Stand-in of a Bukkit player: keeps sneaking, experience and the messages received.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.PlayerInventory;

public class Player {

    private final World world;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private boolean sneaking;
    private int totalExperience;

    public Player(World world) {
        this.world = world;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public World getWorld() {
        return world;
    }

    /**
     * Empty body: no sound is played.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void giveExp(int amount) {
        // Only adds to the total; Bukkit's giveExp also raises level and progress.
        totalExperience += amount;
    }

    public int getTotalExperience() {
        return totalExperience;
    }
}
