// Example start: plays the server's part on the stand-in, loads Choppy and fells one small oak.
package example;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class ChoppyExample {

    public static void main(String[] args) throws Exception {
        // Bukkit's Server is an interface; this stub is a plain class that loads plugin.yml's main
        // class itself.
        Server server = new Server();
        server.loadPlugin();

        // A trunk of five logs on dirt, crowned by leaves around its top two logs and above it.
        World world = new World();
        world.getBlockAt(0, 63, 0).setType(Material.DIRT);
        for (int y = 64; y <= 69; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    boolean trunk = x == 0 && z == 0 && y <= 68;
                    if (trunk || y >= 67) {
                        world.getBlockAt(x, y, z).setType(trunk ? Material.OAK_LOG : Material.OAK_LEAVES);
                    }
                }
            }
        }

        Player player = new Player(world);
        player.getInventory().setItemInMainHand(new ItemStack(Material.IRON_AXE));
        BlockBreakEvent event = new BlockBreakEvent(world.getBlockAt(0, 64, 0), player);
        server.getPluginManager().callEvent(event);
        // Only this stub has tick; the loop runs until every scheduled task cancels.
        while (server.tick()) {
        }

        System.out.println("break cancelled: " + event.isCancelled());
        System.out.println("logs left: " + IntStream.rangeClosed(64, 68)
            .filter(y -> world.getBlockAt(0, y, 0).getType() == Material.OAK_LOG).count());
        System.out.println("trunk base: " + world.getBlockAt(0, 64, 0).getType());
        System.out.println("items dropped: " + world.getDroppedItems().stream()
            .map(item -> item.getType().name()).collect(Collectors.toList()));
        System.out.println("experience: " + player.getTotalExperience());
        System.out.println("messages received: " + player.getMessages().size());
    }
}
