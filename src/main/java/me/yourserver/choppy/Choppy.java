/*
 * Fells a whole tree when a player breaks a log with an axe, as a Bukkit plugin that listens for
 * block breaks. The break handler filters by axe, sneaking and a structure test, then cancels the
 * event and takes over removal itself. A breadth-first search from the broken block gathers the
 * connected logs, and a second search counts nearby leaves. A tree of more than one log goes to a
 * repeating task that removes the logs highest first, a fixed number per tick, and then plants a
 * sapling at the lowest log's spot. The material sets are built once per instance and skip any
 * names the running server's Material enum lacks.
 */
package me.yourserver.choppy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Choppy extends JavaPlugin implements Listener {

    /**
     * Limit used by isNaturalTree. Height is measured upward from the broken block, so a trunk
     * broken halfway up measures shorter than its full size.
     */
    private final int MAX_TREE_HEIGHT = 25;
    /**
     * Caps how many log positions one run of the timer task handles. For example, a 20-log tree
     * takes three runs: 8, 8, then 4.
     */
    private final int MAX_BLOCKS_PER_TICK = 8;
    /**
     * These three field initializers run during construction. Their helpers drop unknown names, so
     * the collections hold only materials this server defines.
     */
    private final Set<Material> LOGS = createLogsSet();
    private final Set<Material> LEAVES = createLeavesSet();
    /**
     * A log type missing from this map leaves saplingType null in chopTree, and then nothing is
     * planted.
     */
    private final Map<Material, Material> SAPLINGS = createSaplingMap();

    @Override
    public void onEnable() {
        // Registers this instance as a listener for its own plugin, which is what makes
        // onBlockBreak receive events.
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("\ud83d\udc9a Choppy \u0432\u043a\u043b\u044e\u0447\u0435\u043d! \u0414\u0435\u0440\u0435\u0432\u044c\u044f \u0442\u0440\u0435\u043f\u0435\u0449\u0443\u0442 \u043e\u0442 \u0441\u0442\u0440\u0430\u0445\u0430~");
        getLogger().info("\u2728 \u0421\u043e\u0432\u043c\u0435\u0441\u0442\u0438\u043c\u043e\u0441\u0442\u044c: Bukkit, Paper, Folia, Purpur, Spigot, Waterfall");
    }

    private Set<Material> createLogsSet() {
        Set<Material> logs = new HashSet<>();
        addIfExists(logs, "OAK_LOG");
        addIfExists(logs, "SPRUCE_LOG");
        addIfExists(logs, "BIRCH_LOG");
        addIfExists(logs, "JUNGLE_LOG");
        addIfExists(logs, "ACACIA_LOG");
        addIfExists(logs, "DARK_OAK_LOG");
        addIfExists(logs, "MANGROVE_LOG");
        addIfExists(logs, "CHERRY_LOG");
        // Stems count as logs, but no wart block is listed in LEAVES, so the leaf count around a
        // stem finds only the listed leaf types.
        addIfExists(logs, "CRIMSON_STEM");
        addIfExists(logs, "WARPED_STEM");
        return logs;
    }

    private Set<Material> createLeavesSet() {
        Set<Material> leaves = new HashSet<>();
        addIfExists(leaves, "OAK_LEAVES");
        addIfExists(leaves, "SPRUCE_LEAVES");
        addIfExists(leaves, "BIRCH_LEAVES");
        addIfExists(leaves, "JUNGLE_LEAVES");
        addIfExists(leaves, "ACACIA_LEAVES");
        addIfExists(leaves, "DARK_OAK_LEAVES");
        addIfExists(leaves, "MANGROVE_LEAVES");
        addIfExists(leaves, "CHERRY_LEAVES");
        addIfExists(leaves, "AZALEA_LEAVES");
        addIfExists(leaves, "FLOWERING_AZALEA_LEAVES");
        return leaves;
    }

    private Map<Material, Material> createSaplingMap() {
        Map<Material, Material> map = new HashMap<>();
        putIfExists(map, "OAK_LOG", "OAK_SAPLING");
        putIfExists(map, "SPRUCE_LOG", "SPRUCE_SAPLING");
        putIfExists(map, "BIRCH_LOG", "BIRCH_SAPLING");
        putIfExists(map, "JUNGLE_LOG", "JUNGLE_SAPLING");
        putIfExists(map, "ACACIA_LOG", "ACACIA_SAPLING");
        putIfExists(map, "DARK_OAK_LOG", "DARK_OAK_SAPLING");
        putIfExists(map, "MANGROVE_LOG", "MANGROVE_PROPAGULE");
        putIfExists(map, "CHERRY_LOG", "CHERRY_SAPLING");
        putIfExists(map, "CRIMSON_STEM", "CRIMSON_FUNGUS");
        putIfExists(map, "WARPED_STEM", "WARPED_FUNGUS");
        return map;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();

        // The handler uses the default registration, so it also sees events already cancelled and
        // has to test that itself. The cheap checks come before any block scanning.
        if (event.isCancelled() || !isLog(block.getType()) || !isAxe(player.getInventory().getItemInMainHand().getType())) {
            return;
        }

        if (player.isSneaking()) {
            return;
        }

        // This check runs findTree once, and the code below runs it a second time.
        if (isPlayerStructure(block)) {
            return;
        }

        // The event is cancelled before any removal, so the vanilla break never also drops the
        // block. From here on, the plugin removes the block itself on every path.
        event.setCancelled(true);

        TreeInfo treeInfo = findTree(block);
        // The broken block is itself a log, so a size of one means no other log is connected to
        // it, and it gets a plain break.
        if (treeInfo == null || treeInfo.logs.size() <= 1) {
            breakBlockNormally(player, block);
            return;
        }

        chopTree(player, treeInfo);
    }

    private boolean isPlayerStructure(Block startBlock) {
        if (hasConstructionBlocksNearby(startBlock)) {
            return true;
        }

        TreeInfo treeInfo = findTree(startBlock);
        if (treeInfo == null) {
            return true;
        }

        return !isNaturalTree(treeInfo);
    }

    /**
     * Scans the 5x5x5 cube around the block (125 positions, the block included). The matching is
     * by name substring, so TRAPDOOR counts as a door and GLASS_PANE counts as glass.
     */
    private boolean hasConstructionBlocksNearby(Block block) {
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    Block nearby = block.getRelative(x, y, z);
                    Material type = nearby.getType();

                    if (isSign(type) ||
                        isDoor(type) ||
                        isChest(type) ||
                        isTorch(type) ||
                        isStairs(type) ||
                        isFence(type) ||
                        isGlass(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // A natural tree is not too tall and has enough leaves relative to its logs
    private boolean isNaturalTree(TreeInfo treeInfo) {
        if (treeInfo.height > MAX_TREE_HEIGHT) {
            return false;
        }

        // Example: 10 logs need at least 10 * 0.3 = 3 leaves, so 2 leaves fails the test. The leaf
        // count is capped by the search limit in findConnectedLeaves.
        if (treeInfo.leaves.size() < treeInfo.logs.size() * 0.3) {
            return false;
        }

        return true;
    }

    /**
     * Breadth-first search over all 26 neighbours. Leaves are queued but only logs are expanded,
     * so leaves end a path. Each poll counts toward the limit, leaves included, so a tree with
     * more than 150 reachable positions is only partly collected.
     */
    private TreeInfo findTree(Block startBlock) {
        TreeInfo treeInfo = new TreeInfo();
        Queue<Location> queue = new LinkedList<>();
        Set<Location> visited = new HashSet<>();

        queue.offer(startBlock.getLocation());
        visited.add(startBlock.getLocation());

        int checks = 0;
        final int MAX_CHECKS = 150;

        while (!queue.isEmpty() && checks < MAX_CHECKS) {
            Location current = queue.poll();
            Block block = current.getBlock();
            checks++;

            if (isLog(block.getType())) {
                treeInfo.logs.add(current);
                // For example, breaking at y=64 with a top log at y=70 gives a height of 6. Logs
                // below the start block leave the height at its starting 0.
                treeInfo.height = Math.max(treeInfo.height, current.getBlockY() - startBlock.getY());

                for (int x = -1; x <= 1; x++) {
                    for (int y = -1; y <= 1; y++) {
                        for (int z = -1; z <= 1; z++) {
                            if (x == 0 && y == 0 && z == 0) continue;

                            Location neighbor = current.clone().add(x, y, z);

                            // A location is marked visited when it is queued, not when it is
                            // polled, so each position enters the queue at most once. This relies
                            // on Location equality for block-aligned coordinates.
                            if (visited.contains(neighbor)) continue;

                            Material neighborType = neighbor.getBlock().getType();
                            if (isLog(neighborType) || isLeaves(neighborType)) {
                                visited.add(neighbor);
                                queue.offer(neighbor);
                            }
                        }
                    }
                }
            }
        }

        findConnectedLeaves(treeInfo);
        return treeInfo;
    }

    /**
     * Unlike findTree, this search expands through leaves as well, so leaves reached only through
     * other leaves still count. The log seeds are pre-marked visited but still use up polls. For
     * example, 150 seeded logs leave only 50 polls for leaves.
     */
    private void findConnectedLeaves(TreeInfo treeInfo) {
        if (treeInfo.logs.isEmpty()) return;

        Queue<Location> queue = new LinkedList<>(treeInfo.logs);
        Set<Location> visited = new HashSet<>(treeInfo.logs);

        int checks = 0;
        final int MAX_CHECKS = 200;

        while (!queue.isEmpty() && checks < MAX_CHECKS) {
            Location current = queue.poll();
            Block block = current.getBlock();
            checks++;

            if (isLeaves(block.getType())) {
                treeInfo.leaves.add(current);
            }

            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) continue;

                        Location neighbor = current.clone().add(x, y, z);

                        if (visited.contains(neighbor)) continue;

                        Material neighborType = neighbor.getBlock().getType();
                        if (isLog(neighborType) || isLeaves(neighborType)) {
                            visited.add(neighbor);
                            queue.offer(neighbor);
                        }
                    }
                }
            }
        }
    }

    // Breaks the logs top-down, a limited number per tick, then plants a sapling at the lowest log
    private void chopTree(Player player, TreeInfo treeInfo) {
        // The set is copied into a list so it can be sorted by Y, descending, which removes the
        // canopy end first.
        List<Location> logs = new ArrayList<>(treeInfo.logs);
        logs.sort((a, b) -> Integer.compare(b.getBlockY(), a.getBlockY()));

        // The top log's type picks the sapling. This is read before any log is broken, while the
        // block is still there.
        Material saplingType = SAPLINGS.get(logs.get(0).getBlock().getType());
        final Location plantLocation = findPlantLocation(logs);

        new BukkitRunnable() {
            // The timer reuses this runnable instance, so index carries over between ticks and
            // marks where the next run resumes.
            int index = 0;

            @Override
            public void run() {
                int broken = 0;

                while (broken < MAX_BLOCKS_PER_TICK && index < logs.size()) {
                    Location logLoc = logs.get(index);
                    // Blocks may have changed since the search. A position that is no longer a log
                    // is skipped, but it still uses up this tick's budget.
                    if (isLog(logLoc.getBlock().getType())) {
                        breakBlock(player, logLoc.getBlock());
                    }

                    if (hasParticleSupport()) {
                        // Any exception thrown while spawning particles is swallowed, so a failed
                        // effect does not stop the chopping.
                        try {
                            player.getWorld().spawnParticle(Particle.BLOCK_CRACK, logLoc, 3, logLoc.getBlock().getBlockData());
                        } catch (Exception ignored) {}
                    }

                    broken++;
                    index++;
                }

                if (index >= logs.size()) {
                    // Planting happens only after every log is gone, and only where the lowest log's
                    // spot is air, so a block placed there meanwhile stays.
                    if (plantLocation != null && saplingType != null && plantLocation.getBlock().getType() == Material.AIR) {
                        plantLocation.getBlock().setType(saplingType);
                        try {
                            player.playSound(plantLocation, Sound.BLOCK_GRASS_PLACE, 1.0f, 1.0f);
                        } catch (Exception ignored) {}
                    }

                    player.sendMessage("\ud83d\udc9a \u0414\u0435\u0440\u0435\u0432\u043e \u0441\u0440\u0443\u0431\u043b\u0435\u043d\u043e! \u0421\u0430\u0436\u0435\u043d\u0435\u0446 \u043f\u043e\u0441\u0430\u0436\u0435\u043d~");
                    cancel();
                }
            }
        }.runTaskTimer(this, 1, 1);
    }

    /**
     * Returns a clone of the location with the smallest Y. With a strict comparison, the first of
     * several equally low logs wins. An empty list gives null.
     */
    private Location findPlantLocation(List<Location> logs) {
        Location lowest = null;
        for (Location loc : logs) {
            if (lowest == null || loc.getY() < lowest.getY()) {
                lowest = loc;
            }
        }
        return lowest != null ? lowest.clone() : null;
    }

    private void breakBlock(Player player, Block block) {
        // Drops are computed from the block with the held item before the block is set to air.
        // Reversing these steps would read the drops of air.
        for (ItemStack drop : block.getDrops(player.getInventory().getItemInMainHand())) {
            player.getWorld().dropItemNaturally(block.getLocation(), drop);
        }

        try {
            player.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1.0f, 1.0f);
        } catch (Exception ignored) {}

        // Each log removed grants one experience point, the same as the single-block path.
        player.giveExp(1);
        block.setType(Material.AIR);
    }

    private void breakBlockNormally(Player player, Block block) {
        // breakNaturally drops items as mined with the given tool. The extra experience keeps this
        // path the same as breakBlock.
        block.breakNaturally(player.getInventory().getItemInMainHand());
        player.giveExp(1);
    }

    private void addIfExists(Set<Material> set, String materialName) {
        try {
            // valueOf throws IllegalArgumentException for a name this server lacks. That exception
            // is swallowed, so the entry is simply left out.
            Material material = Material.valueOf(materialName);
            set.add(material);
        } catch (IllegalArgumentException ignored) {}
    }

    /**
     * Both names must exist. If either one is unknown, the whole pair is skipped.
     */
    private void putIfExists(Map<Material, Material> map, String keyName, String valueName) {
        try {
            Material key = Material.valueOf(keyName);
            Material value = Material.valueOf(valueName);
            map.put(key, value);
        } catch (IllegalArgumentException ignored) {}
    }

    private boolean isSign(Material material) {
        return material.name().contains("SIGN");
    }

    private boolean isDoor(Material material) {
        return material.name().contains("DOOR");
    }

    private boolean isChest(Material material) {
        // Any name containing CHEST matches, for example TRAPPED_CHEST.
        return material == Material.CHEST || material.name().contains("CHEST");
    }

    private boolean isTorch(Material material) {
        return material.name().contains("TORCH");
    }

    private boolean isStairs(Material material) {
        return material.name().contains("STAIRS");
    }

    private boolean isFence(Material material) {
        return material.name().contains("FENCE");
    }

    private boolean isGlass(Material material) {
        return material.name().contains("GLASS");
    }

    /**
     * Looks the particle up by name, and does so on every log processed.
     */
    private boolean hasParticleSupport() {
        try {
            Particle.valueOf("BLOCK_CRACK");
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private boolean isLog(Material material) {
        return LOGS.contains(material);
    }

    private boolean isLeaves(Material material) {
        return LEAVES.contains(material);
    }

    private boolean isAxe(Material material) {
        // WOODEN_AXE matches. DIAMOND_PICKAXE does not, because no underscore comes directly
        // before AXE in it.
        return material.name().contains("_AXE");
    }

    /**
     * Holds the result of one search: block locations of logs and leaves, and the highest log's Y
     * offset above the starting block.
     */
    private static class TreeInfo {
        Set<Location> logs = new HashSet<>();
        Set<Location> leaves = new HashSet<>();
        int height = 0;
    }
}
