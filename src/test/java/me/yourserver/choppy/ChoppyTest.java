/*
 * Runs a tree-felling plug-in end to end: each test builds blocks in a World, sends a
 * BlockBreakEvent through a Server's plugin manager, runs ticks and checks blocks, drops,
 * experience and messages. Cancellation of the event shows whether the plug-in took the break
 * over, and tick then reports whether work is still scheduled.
 */
package me.yourserver.choppy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Choppy is loaded from plugin.yml on the stand-in server; each break goes through its plugin manager.
class ChoppyTest {

    /**
     * JUnit makes a new instance for each test method by default, so every test starts with an
     * empty world, a fresh server and a player with no experience or messages.
     */
    private final Server server = new Server();
    private final World world = new World();
    private final Player player = new Player(world);

    /**
     * The axe is in hand before loadPlugin creates and enables the class that plugin.yml names on
     * this server.
     */
    @BeforeEach
    void setUp() throws Exception {
        player.getInventory().setItemInMainHand(new ItemStack(Material.IRON_AXE));
        server.loadPlugin();
    }

    // A trunk at x = z = 0 from y = 0 up, with leaves in a column beside it from its top down.
    private void tree(int logs, int leaves) {
        IntStream.range(0, logs).forEach(y -> world.getBlockAt(0, y, 0).setType(Material.OAK_LOG));
        // For tree(10, 3) the leaves sit at (1, 9, 1), (1, 8, 1) and (1, 7, 1); blocks set earlier
        // are not cleared.
        IntStream.range(0, leaves).forEach(i -> world.getBlockAt(1, logs - 1 - i, 1).setType(Material.OAK_LEAVES));
    }

    /**
     * Only listeners registered on host's plugin manager see the event, so on a server without the
     * plug-in it comes back uncancelled.
     */
    private BlockBreakEvent breakBlock(Server host, Block block) throws Exception {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        host.getPluginManager().callEvent(event);
        return event;
    }

    private long logsStanding(int logs) {
        // Matches by the _LOG ending of the name, so a spruce top counts; with logs = 2 only y 0
        // and 1 are checked.
        return IntStream.range(0, logs).filter(y -> world.getBlockAt(0, y, 0).getType().name().endsWith("_LOG")).count();
    }

    /**
     * Not cancelled, nothing scheduled after one tick, and no log among the first logs blocks
     * gone.
     */
    private void assertLeftToServer(Block block, int logs) throws Exception {
        assertFalse(breakBlock(server, block).isCancelled());
        assertFalse(server.tick());
        assertEquals(logs, logsStanding(logs));
    }

    @Test
    void enabledFromPluginYmlHandlesLogBreaks() throws Exception {
        tree(5, 2);
        Server other = new Server();
        assertFalse(breakBlock(other, world.getBlockAt(0, 0, 0)).isCancelled());
        other.loadPlugin();
        assertTrue(breakBlock(other, world.getBlockAt(0, 0, 0)).isCancelled());
    }

    @Test
    void fellsNaturalTreeTopDownAndReplants() throws Exception {
        tree(10, 3); // exactly three tenths of the logs in leaves
        world.getBlockAt(0, 9, 0).setType(Material.SPRUCE_LOG);
        for (int[] outside : new int[][] {{3, 2, 0}, {2, -1, 2}, {2, 2, 3}}) { // just outside the 5x5x5 cube
            world.getBlockAt(outside[0], outside[1], outside[2]).setType(Material.TORCH);
        }

        // The cube around the broken log at (0, 2, 0) spans -2 to 2 in x and z and 0 to 4 in y, so
        // each torch lies one step outside it; after one tick tasks remain and only y 0 and 1
        // still hold logs.
        assertTrue(breakBlock(server, world.getBlockAt(0, 2, 0)).isCancelled());
        assertTrue(server.tick());
        assertEquals(2, logsStanding(2));
        assertEquals(2, logsStanding(10));

        while (server.tick()) {
        }
        // Once no task is left: a spruce sapling at the base, ten drops with the spruce top first,
        // ten experience for ten logs and one message.
        assertEquals(Material.SPRUCE_SAPLING, world.getBlockAt(0, 0, 0).getType());
        assertEquals(0, logsStanding(10));
        List<Material> dropped = world.getDroppedItems().stream().map(ItemStack::getType).toList();
        assertEquals(10, dropped.size());
        assertEquals(Material.SPRUCE_LOG, dropped.get(0));
        assertEquals(Collections.nCopies(9, Material.OAK_LOG), dropped.subList(1, 10));
        assertEquals(10, player.getTotalExperience());
        assertEquals(1, player.getMessages().size());
    }

    @Test
    void leavesBuildsAndPlainBreaksToTheServer() throws Exception {
        tree(10, 3);
        Block log = world.getBlockAt(0, 2, 0);

        BlockBreakEvent denied = new BlockBreakEvent(log, player); // already cancelled, e.g. by a protection plug-in
        denied.setCancelled(true);
        server.getPluginManager().callEvent(denied);
        assertFalse(server.tick());
        assertEquals(10, logsStanding(10));

        player.setSneaking(true);
        assertLeftToServer(log, 10);
        player.setSneaking(false);

        player.getInventory().setItemInMainHand(new ItemStack(Material.IRON_PICKAXE));
        assertLeftToServer(log, 10);
        // The wooden axe stays in hand from here; the cancelled break at the end shows it is
        // enough to fell.
        player.getInventory().setItemInMainHand(new ItemStack(Material.WOODEN_AXE));

        assertLeftToServer(world.getBlockAt(1, 9, 1), 10);

        // Each is set in turn in the same block, replacing the one before, and alone keeps the
        // break with the server.
        for (Material built : List.of(Material.OAK_SIGN, Material.OAK_DOOR, Material.CHEST, Material.TORCH,
                Material.OAK_STAIRS, Material.OAK_FENCE, Material.GLASS)) {
            world.getBlockAt(2, 4, 2).setType(built); // a corner of the 5x5x5 cube
            assertLeftToServer(log, 10);
        }
        world.getBlockAt(2, 4, 2).setType(Material.AIR);

        world.getBlockAt(1, 7, 1).setType(Material.AIR); // two leaves for ten logs
        // Three leaves for ten logs felled in fellsNaturalTreeTopDownAndReplants; two do not.
        assertLeftToServer(log, 10);

        // 27 logs: from the bottom the trunk reaches 26 above the broken log, from the next one 25.
        tree(27, 9);
        // The nine new leaves at y 18 to 26 join the two still at (1, 9, 1) and (1, 8, 1).
        assertLeftToServer(world.getBlockAt(0, 0, 0), 27);
        assertTrue(breakBlock(server, world.getBlockAt(0, 1, 0)).isCancelled());
    }

    @Test
    void breaksLoneLogItself() throws Exception {
        tree(1, 1);

        assertTrue(breakBlock(server, world.getBlockAt(0, 0, 0)).isCancelled());
        // A lone log leaves no task: right after the event the block is air, one oak log is
        // dropped and one experience given.
        assertFalse(server.tick());
        assertEquals(Material.AIR, world.getBlockAt(0, 0, 0).getType());
        assertEquals(List.of(Material.OAK_LOG), world.getDroppedItems().stream().map(ItemStack::getType).toList());
        assertEquals(1, player.getTotalExperience());
    }
}
