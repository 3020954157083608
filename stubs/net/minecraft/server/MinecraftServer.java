// Stand-in for Minecraft's MinecraftServer: a queue of tasks for the server thread, a tick that runs
// them and fires END_SERVER_TICK, and the registries loaded at start (the vanilla enchantment ids).
package net.minecraft.server;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

public class MinecraftServer {
    private static final String VANILLA_ENCHANTMENTS = """
        protection fire_protection feather_falling blast_protection projectile_protection respiration
        aqua_affinity thorns depth_strider frost_walker binding_curse soul_speed swift_sneak sharpness smite
        bane_of_arthropods knockback fire_aspect looting sweeping_edge efficiency silk_touch unbreaking fortune
        power punch flame infinity luck_of_the_sea lure loyalty impaling riptide channeling multishot
        quick_charge piercing density breach wind_burst mending vanishing_curse
        """;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final RegistryAccess registryAccess;

    public MinecraftServer() {
        Registry<Enchantment> enchantments = new Registry<>();
        for (String path : VANILLA_ENCHANTMENTS.trim().split("\\s+")) {
            enchantments.register(new Identifier("minecraft", path), new Enchantment());
        }
        registryAccess = new RegistryAccess(Map.of(Registries.ENCHANTMENT, enchantments));
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One tick of the server thread: the queued tasks, then END_SERVER_TICK. */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
