/*
 * Starts the mod once for the whole class on an empty temporary config folder, as the game would,
 * then drives commands, clicks, chat, ticks and a death through the Fabric events. The companion
 * holds the state that all tests share: the folder, the server and the dispatcher that startMod
 * wires before any test runs. Each test gets a new Steve and a new Alice, but the mod's state
 * outlives a test and JUnit chooses the order. For that reason each test leaves no conversation
 * open and no talk command pending.
 */
package tj.horner.villagergpt

import com.mojang.brigadier.CommandDispatcher
import java.nio.file.Files
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.ChatType
import net.minecraft.network.chat.PlayerChatMessage
import net.minecraft.server.MinecraftServer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.npc.villager.Villager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import tj.horner.villagergpt.fabric.VillagerGPT

/** The mod started through its entrypoint on a fresh config folder, as the game starts it. */
class ModStartTest {
    companion object {
        val configDir = Files.createTempDirectory("villagergpt")!!
        val server = MinecraftServer()
        val dispatcher = CommandDispatcher<CommandSourceStack>()

        @JvmStatic
        @BeforeAll
        fun startMod() {
            FabricLoader.getInstance().configDir = configDir
            VillagerGPT.onInitialize()
            CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED)
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server)
        }

        /**
         * Runs a command with this player as its source.
         */
        fun RecordingPlayer.run(command: String) = dispatcher.execute(command, CommandSourceStack(this))

        /**
         * The result is the mod's answer to the click: SUCCESS when it takes the click for a
         * conversation, PASS to let the game carry on.
         */
        fun RecordingPlayer.click(villager: Villager): InteractionResult =
            UseEntityCallback.EVENT.invoker().interact(this, overworld, InteractionHand.MAIN_HAND, villager, null)
    }

    private val steve = RecordingPlayer("Steve")
    private val alice = spawnVillager("Alice")

    @Test
    fun `the first start writes the default settings file`() {
        // This only holds because startMod ran on an empty folder; the written file must match the
        // bundled resource text exactly.
        val default = javaClass.getResource("/villagergpt.json")!!.readText()
        assertEquals(default, Files.readString(configDir.resolve("villagergpt.json")))
    }

    @Test
    fun `the commands start, clear and end a conversation`() {
        // Using the first offer once lets the check after /ttvend show that the restored trade
        // kept its use count.
        alice.notifyTrade(alice.offers[0])
        steve.run("ttv")
        assertEquals("[VillagerGPT] Please right-click on a villager to speak with", steve.received.last())
        // The click after "ttv" starts the conversation, which turns off Alice's AI.
        assertEquals(InteractionResult.SUCCESS, steve.click(alice))
        assertTrue(alice.isNoAi)
        steve.run("ttvclear")
        assertEquals("[VillagerGPT] Your conversation has been cleared", steve.received.last())
        steve.run("ttvend")
        assertEquals("[VillagerGPT] Your conversation with Alice has ended", steve.received.last())
        assertFalse(alice.isNoAi)
        // Ending the conversation gives Alice back her own trade with "used 1/12" intact.
        assertEquals("24 Paper -> 1 Emerald (used 1/12)", alice.offers[0].toString())
        // A second /ttvend, with no conversation left, gets the hint to use /ttv.
        steve.run("ttvend")
        assertEquals("[VillagerGPT] You are not currently in a conversation. Use /ttv to start one.", steve.received.last())
    }

    @Test
    fun `outside a conversation clicks and chat go on as usual, and a disconnect drops a pending talk command`() {
        // With no pending /ttv, the click passes and chat is allowed.
        assertEquals(InteractionResult.PASS, steve.click(alice))
        assertTrue(ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(PlayerChatMessage("hi"), steve, ChatType.Bound("chat")))
        steve.run("ttv")
        // The disconnect drops the pending /ttv, so the next click passes instead of starting a
        // conversation.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(steve.connection, server)
        assertEquals(InteractionResult.PASS, steve.click(alice))
    }

    @Test
    fun `stale conversations end every 200 ticks and a villager's death ends its conversation at once`() {
        steve.run("ttv")
        steve.click(alice)
        // Moving Steve 100 blocks away makes the conversation stale. No other test here ticks this
        // server, so after 199 ticks it is still open and the 200th tick ends it.
        steve.setPos(100.0, 64.0, 0.0)
        repeat(199) { server.tickServer() }
        assertTrue(alice.isNoAi)
        server.tickServer()
        assertEquals("[VillagerGPT] Your conversation with Alice has ended", steve.received.last())

        // Moving back to the villager keeps the second conversation from being ended as stale.
        steve.setPos(0.0, 64.0, 0.0)
        steve.run("ttv")
        steve.click(alice)
        // Health is set to 0 before the death event is fired by hand. The conversation ends at
        // once, without a tick.
        alice.setHealth(0f)
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(alice, DamageSource("generic"))
        assertEquals("[VillagerGPT] Your conversation with Alice has ended", steve.received.last())
    }
}
