/*
 * Starts the whole mod through its entrypoint with a settings file written beforehand, then drives
 * one conversation from end to end through the Fabric events. The settings point the mod at a
 * local chat-completions server, give it a key and a model, turn conversation logging on and add
 * one personality. After the commands are registered and the server start is fired, /ttv and a
 * right-click open a talk with Alice. Chat then goes to her, the server is ticked until her reply
 * arrives, and a completed trade brings a thank-you. A handler on the "VillagerGPT" logger
 * collects what the mod logs so the conversation lines can be checked.
 */
package tj.horner.villagergpt

import com.mojang.brigadier.CommandDispatcher
import java.nio.file.Files
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.commands.CommandSourceStack
import net.minecraft.network.chat.ChatType
import net.minecraft.network.chat.PlayerChatMessage
import net.minecraft.server.MinecraftServer
import net.minecraft.world.InteractionHand
import openai.standin.ChatCompletionsServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import tj.horner.villagergpt.fabric.VillagerGPT

/** A start that reads an edited settings file: the stand-in service, a key and logging on. */
class ModSettingsTest {
    /**
     * The settings file takes its port from port(), not from the number given here.
     */
    private val standIn = ChatCompletionsServer(0)
    private val server = MinecraftServer()
    /**
     * The log handler adds to this list and the test reads it, both while holding a lock on the
     * list.
     */
    private val logged = mutableListOf<String>()

    /**
     * Ticks the server and sleeps 10 ms until the condition holds or 10 s have passed, which is at
     * most about 1000 rounds. A timeout returns quietly, so a missing reply shows up as the next
     * assertEquals failing.
     */
    private fun tickUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            server.tickServer()
            Thread.sleep(10)
        }
    }

    @Test
    fun `an edited settings file points the mod at the service, and each message is logged`() {
        val configDir = Files.createTempDirectory("villagergpt")
        // The file is written before the config folder is set and the mod starts, so the mod reads
        // these values when it starts.
        Files.writeString(configDir.resolve("villagergpt.json"), """
            {"openAiKey": "test-key", "openAiBaseUrl": "http://127.0.0.1:${standIn.port()}/v1", "openAiModel": "test-model",
             "logConversations": true, "personalities": [{"name": "Calm", "description": "You are calm."}]}
        """)
        // The handler is added before the mod starts, so it sees every message from startup on.
        Logger.getLogger("VillagerGPT").addHandler(object : Handler() {
            override fun publish(record: LogRecord) { synchronized(logged) { logged += record.message } }
            override fun flush() {}
            override fun close() {}
        })
        FabricLoader.getInstance().configDir = configDir
        VillagerGPT.onInitialize()
        val dispatcher = CommandDispatcher<CommandSourceStack>()
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null)
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server)

        val steve = RecordingPlayer("Steve")
        val alice = spawnVillager("Alice")
        // "ttv" only waits for a right-click; the click on Alice that follows opens the
        // conversation.
        dispatcher.execute("ttv", CommandSourceStack(steve))
        UseEntityCallback.EVENT.invoker().interact(steve, overworld, InteractionHand.MAIN_HAND, alice, null)
        // The mod takes the message into the conversation and returns false, so it is not
        // broadcast. Steve gets the echo "[You → Alice] Hello there" instead.
        val allowed = ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(PlayerChatMessage("Hello there"), steve, ChatType.Bound("chat"))
        assertFalse(allowed)
        assertEquals("[You → Alice] Hello there", steve.received.last())
        // The reply comes asynchronously, so the test ticks until a line from Alice appears; its
        // text is what the local server answers to this message.
        tickUntil { steve.received.last().startsWith("[Alice") }
        assertEquals("[Alice → You] \"Hello there\", you say? How interesting! - Alice", steve.received.last())

        val offer = alice.offers[0]
        // Completing the first librarian offer (24 Paper for 1 Emerald) and reporting it to the
        // events handler leads to a thank-you that names both stacks.
        alice.notifyTrade(offer)
        VillagerGPT.eventsHandler.onTradeCompleted(alice, offer)
        tickUntil { steve.received.last().startsWith("[Alice → You] Thank") }
        assertEquals("[Alice → You] Thank you for the 24x Paper! Enjoy the 1x Emerald. - Alice", steve.received.last())

        // Only lines starting with "[" are conversation lines; take(2) checks the user line and
        // the reply in order, whatever is logged after them. The log uses "->" where the chat uses
        // "→".
        synchronized(logged) {
            assertEquals(
                listOf(
                    "[Steve -> Alice] user: Hello there",
                    "[Alice -> Steve] assistant: \"Hello there\", you say? How interesting! - Alice",
                ),
                logged.filter { it.startsWith("[") }.take(2),
            )
        }
        standIn.stop()
    }
}
