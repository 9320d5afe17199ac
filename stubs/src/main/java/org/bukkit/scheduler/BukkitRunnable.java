// Stand-in of the Bukkit API: a task that the server runs on its ticks until it is cancelled.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private long wait;
    private long period;
    private boolean cancelled;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        this.wait = delay;
        this.period = period;
        plugin.getServer().schedule(this);
    }

    public void cancel() {
        cancelled = true;
    }

    // Called by the server on each tick: runs once the wait is over, then waits a period again.
    // Returns whether the task is still scheduled.
    public boolean tick() {
        if (!cancelled && --wait <= 0) {
            wait = period;
            run();
        }
        return !cancelled;
    }
}
