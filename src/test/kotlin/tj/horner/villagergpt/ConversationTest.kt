/*
 * Drives ConversationCoordinator end to end against a ChatCompletionsServer shared by the class
 * and stopped after all tests. Each test instance builds its own ModParts, a RecordingPlayer Steve
 * and a villager Alice, so conversation state does not carry between tests. Most tests call start,
 * then chat or respond, and check the outcome types, the rendered text, the messages Steve
 * received, Alice's offers and the conversation's history and flags.
 */
package tj.horner.villagergpt

import kotlinx.coroutines.runBlocking
import net.minecraft.network.chat.Component
import net.minecraft.world.level.Level
import net.minecraft.resources.ResourceKey
import openai.standin.ChatCompletionsServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import tj.horner.villagergpt.core.conversation.ChatMessageOutcome
import tj.horner.villagergpt.core.conversation.ChatResponseOutcome
import tj.horner.villagergpt.core.conversation.ClearCommandOutcome
import tj.horner.villagergpt.core.conversation.EndCommandOutcome
import tj.horner.villagergpt.core.conversation.TradeReactionOutcome
import tj.horner.villagergpt.core.conversation.VillagerConversation
import tj.horner.villagergpt.core.conversation.VillagerInteractionOutcome
import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction
import tj.horner.villagergpt.core.platform.ItemDescriptor
import tj.horner.villagergpt.core.platform.TradeOffer
import tj.horner.villagergpt.fabric.platform.FabricPlayerHandle
import tj.horner.villagergpt.fabric.platform.FabricVillagerHandle

class ConversationTest {
    companion object {
        /**
         * Created with 0, and port() is read back when building the URL, so the tests use whatever
         * port the server reports.
         */
        private val standIn = ChatCompletionsServer(0)

        @JvmStatic
        @AfterAll
        fun stopStandIn() = standIn.stop()
    }

    private val mod = ModParts("http://127.0.0.1:${standIn.port()}/v1")
    private val steve = RecordingPlayer("Steve")
    private val alice = spawnVillager("Alice")
    private val player = FabricPlayerHandle(steve)
    private val villager = FabricVillagerHandle(alice)

    /**
     * beginSelectingVillager must come first. Without it the right-click is Ignored and the cast
     * throws.
     */
    private fun start(parts: ModParts = mod): VillagerConversation {
        parts.coordinator.beginSelectingVillager(player)
        return (parts.coordinator.playerInteractedWithVillager(player, villager) as VillagerInteractionOutcome.Started).conversation
    }

    /** Sends [text] as Steve, runs the reply and carries out its actions; returns the actions. */
    private fun chat(text: String): List<ConversationAction> {
        // Each cast fails the test at once if the outcome is of another type.
        val accepted = mod.coordinator.playerSentMessage(player, text) as ChatMessageOutcome.Accepted
        val response = runBlocking { accepted.respond() } as ChatResponseOutcome.Responded
        // toList fixes the actions before they are run in order. The same list is returned for
        // assertions.
        return response.actions.toList().onEach(mod.runner::execute)
    }

    @Test
    fun `a chat message gets the villager's reply, and a second one while it waits is busy`() {
        start()
        val accepted = mod.coordinator.playerSentMessage(player, "Nice weather") as ChatMessageOutcome.Accepted
        // The echo is rendered before any reply exists, which shows it comes straight from
        // playerSentMessage.
        assertEquals("[You → Alice] Nice weather", mod.renderer.render(accepted.playerMessageEcho).string)
        // The first reply is still pending, so a second message is turned away as Busy.
        assertInstanceOf(ChatMessageOutcome.Busy::class.java, mod.coordinator.playerSentMessage(player, "Hello?"))
        runBlocking { accepted.respond() }.let { it as ChatResponseOutcome.Responded }.actions.forEach(mod.runner::execute)
        assertEquals("[Alice → You] \"Nice weather\", you say? How interesting! - Alice", steve.received.last())
        // Once respond has finished, the conversation takes a new message again.
        assertInstanceOf(ChatMessageOutcome.Accepted::class.java, mod.coordinator.playerSentMessage(player, "Bye"))
    }

    @Test
    fun `asking to buy searches items, proposes a trade, sets it and announces it`() {
        start()
        // The reply is expected to involve an item search and a trade proposal. The assertion
        // below checks that Alice's offers become that single trade.
        chat("Can I buy a map?")
        assertEquals(listOf("5 Emerald -> 1 Empty Map (used 0/1)"), alice.offers.map { it.toString() })
        assertTrue("Alice has proposed a trade:\n  [5 Emerald → 1 Empty Map]" in steve.received)
    }

    @Test
    fun `an invalid trade goes back to the model as an error and sets nothing`() {
        val conversation = start()
        // The text names the propose_trade tool with JSON arguments whose cost uses
        // minecraft:gold_coin, an ID the catalog is expected to reject.
        val actions = chat("""!tool propose_trade {"trades":[{"villager_receives":[{"item":"minecraft:gold_coin","quantity":2}],"player_receives":{"item":"minecraft:map","quantity":1}}]}""")
        assertFalse(actions.any { it is ConversationAction.SetTrades })
        // Alice keeps the two offers she was spawned with, costing 24 Paper and 9 Emerald.
        assertEquals(listOf("24 Paper", "9 Emerald"), alice.offers.map { it.costA.toString() })
        // Exactly one tool message must be in the history, carrying the error text the model
        // receives.
        val toolReply = conversation.messages.single { it.role == "tool" }.content!!
        assertTrue(toolReply.startsWith("Error: \"minecraft:gold_coin\" is not a real item ID"), toolReply)
        assertTrue(steve.received.last().contains("is not a real item ID"))
    }

    @Test
    fun `shake_head shakes the villager's head`() {
        start()
        assertTrue(chat("!tool shake_head").contains(ConversationAction.ShakeHead(villager)))
    }

    @Test
    fun `a failed reply rolls the history back and tells the player`() {
        // These parts share the server but send a key it is expected to refuse with a 401, which
        // OpenAIClient turns into an IOException.
        val unauthorised = ModParts("http://127.0.0.1:${standIn.port()}/v1", key = "")
        val conversation = start(unauthorised)
        val accepted = unauthorised.coordinator.playerSentMessage(player, "Hello") as ChatMessageOutcome.Accepted
        val failed = runBlocking { accepted.respond() } as ChatResponseOutcome.Failed
        assertTrue(failed.error.message!!.contains("401"))
        assertEquals("[VillagerGPT] Something went wrong while getting Alice's response. Please try again", mod.renderer.render(failed.message).string)
        // Only the system prompt remains, so the player's "Hello" was rolled back out of the
        // history.
        assertEquals(1, conversation.messages.size)
        assertFalse(conversation.pendingResponse)
    }

    @Test
    fun `a completed trade gets no reaction outside a conversation or while the villager answers`() {
        val trade = TradeOffer(listOf(ItemDescriptor("minecraft:emerald", 3)), ItemDescriptor("minecraft:book", 1))
        // Without a conversation the trade yields NotInConversation.
        assertEquals(TradeReactionOutcome.NotInConversation, runBlocking { mod.coordinator.villagerCompletedTrade(villager, trade) })
        start()
        // The message is accepted but never answered, so pendingResponse stays set and the trade
        // yields Busy.
        mod.coordinator.playerSentMessage(player, "Hello")
        assertEquals(TradeReactionOutcome.Busy, runBlocking { mod.coordinator.villagerCompletedTrade(villager, trade) })
    }

    @Test
    fun `clear keeps the conversation with only its prompt, end finishes it`() {
        val conversation = start()
        chat("Hello")
        assertInstanceOf(ClearCommandOutcome.Cleared::class.java, mod.coordinator.clearConversation(player))
        // Clearing keeps the same conversation object, reset down to its system prompt.
        assertEquals(listOf("system"), conversation.messages.map { it.role })
        assertEquals(conversation, mod.manager.getConversation(player))

        val ended = mod.coordinator.endConversationForPlayer(player) as EndCommandOutcome.Ended
        assertTrue(conversation.ended)
        assertNull(mod.manager.getConversation(player))
        assertTrue(ConversationAction.ReleaseVillagerFocus(villager) in ended.actions)
        // A second end and a clear after ending both report NotInConversation.
        assertInstanceOf(EndCommandOutcome.NotInConversation::class.java, mod.coordinator.endConversationForPlayer(player))
        assertInstanceOf(ClearCommandOutcome.NotInConversation::class.java, mod.coordinator.clearConversation(player))
    }

    @Test
    fun `conversations end when the player leaves, goes far or to another world, or the villager dies`() {
        val nether = Level(ResourceKey.create("minecraft:the_nether"), "minecraft:nether_wastes", false, false)
        // Each case makes the conversation stale in one way: the player disconnects, moves to x 30
        // (expected to exceed the 20-block limit), or the villager dies.
        val cases = listOf<(RecordingPlayer) -> Unit>(
            { it.connection.disconnect(Component.literal("left")) },
            { it.setPos(30.0, 64.0, 0.0) },
            { alice.setHealth(0f) },
        )
        for (makeStale in cases) {
            // Alice is healed and a fresh Steve is made each round, so the previous round's death
            // or disconnect does not carry over.
            alice.setHealth(20f)
            val steve = RecordingPlayer("Steve")
            mod.coordinator.beginSelectingVillager(FabricPlayerHandle(steve))
            mod.coordinator.playerInteractedWithVillager(FabricPlayerHandle(steve), villager)
            // Straight after starting, nothing is stale and no action comes back.
            assertEquals(emptyList<ConversationAction>(), mod.coordinator.endStaleConversations())
            makeStale(steve)
            assertTrue(ConversationAction.ReleaseVillagerFocus(villager) in mod.coordinator.endStaleConversations())
            assertNull(mod.manager.getConversation(villager))
        }
        // A player created in the nether level is in another world than Alice. The manager's own
        // endStaleConversations returns the one conversation it ended.
        val traveller = FabricPlayerHandle(RecordingPlayer("Alex", level = nether))
        mod.coordinator.beginSelectingVillager(traveller)
        mod.coordinator.playerInteractedWithVillager(traveller, villager)
        assertEquals(1, mod.manager.endStaleConversations().size)

        start()
        assertTrue(ConversationAction.ReleaseVillagerFocus(villager) in mod.coordinator.endConversationForDeadVillager(villager))
        // Ending for a dead villager a second time finds no conversation and returns no actions.
        assertEquals(emptyList<ConversationAction>(), mod.coordinator.endConversationForDeadVillager(villager))
    }

    @Test
    fun `a right-click starts nothing without the talk command, for a villager without profession or one already talking`() {
        // Without the talk command, a right-click is not handled at all.
        assertEquals(VillagerInteractionOutcome.Ignored, mod.coordinator.playerInteractedWithVillager(player, villager))
        mod.coordinator.beginSelectingVillager(player)
        // "none" makes a villager without a profession, which is rejected even while Steve is
        // selecting.
        val rejected = mod.coordinator.playerInteractedWithVillager(player, FabricVillagerHandle(spawnVillager("Nitwit", "none")))
        assertEquals("[VillagerGPT] You can only speak to villagers with a profession", mod.renderer.render((rejected as VillagerInteractionOutcome.Rejected).message).string)
        start()
        val alex = FabricPlayerHandle(RecordingPlayer("Alex"))
        mod.coordinator.beginSelectingVillager(alex)
        // Alice already talks with Steve, so Alex is rejected with Steve's name in the message.
        val busy = mod.coordinator.playerInteractedWithVillager(alex, villager) as VillagerInteractionOutcome.Rejected
        assertEquals("[VillagerGPT] This villager is in a conversation with Steve", mod.renderer.render(busy.message).string)
    }
}
