/*
 * Shared fixtures for the tests: one overworld level that players and villagers use by default, a
 * player that records what it is sent, a villager factory, and ModParts. ModParts builds a
 * catalog, a conversation manager, tools, a pipeline, a coordinator, a renderer and an action
 * runner around its own server.
 */
package tj.horner.villagergpt

import java.util.logging.Logger
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.npc.villager.Villager
import net.minecraft.world.level.Level
import tj.horner.villagergpt.core.conversation.ConversationCoordinator
import tj.horner.villagergpt.core.conversation.VillagerConversationManager
import tj.horner.villagergpt.core.conversation.VillagerPersonality
import tj.horner.villagergpt.core.conversation.pipeline.ConversationPipeline
import tj.horner.villagergpt.core.conversation.pipeline.producers.OpenAIMessageProducer
import tj.horner.villagergpt.core.conversation.tools.ProposeTradeTool
import tj.horner.villagergpt.core.conversation.tools.SearchItemsTool
import tj.horner.villagergpt.core.conversation.tools.ShakeHeadTool
import tj.horner.villagergpt.core.platform.PluginSettings
import tj.horner.villagergpt.fabric.platform.ChatTextRenderer
import tj.horner.villagergpt.fabric.platform.FabricActionRunner
import tj.horner.villagergpt.fabric.platform.FabricItemCatalog

/**
 * A single top-level level that every test in the run shares.
 */
val overworld = Level(Level.OVERWORLD, "minecraft:plains", false, true)

/** A player that keeps the plain text of what it was sent. */
class RecordingPlayer(name: String, x: Double = 0.0, level: Level = overworld) : ServerPlayer(level, name, x, 64.0, 0.0) {
    val received = mutableListOf<String>()

    // Keeps only the plain string, without styling, and still delivers the message as usual.
    override fun sendSystemMessage(message: Component) {
        received += message.string
        super.sendSystemMessage(message)
    }
}

/**
 * Villagers stand at x 2 and players at x 0 by default, two blocks apart; ModStartTest moves a
 * player to x 100 to make a conversation stale.
 */
fun spawnVillager(name: String, profession: String = "librarian") =
    Villager(overworld, name, ResourceKey.create("minecraft:$profession"), 2.0, 64.0, 0.0)

/** The mod's conversation classes joined as VillagerGPT joins them, against [baseUrl]. */
class ModParts(baseUrl: String = "http://127.0.0.1:1/v1", key: String = "test-key") {
    val server = MinecraftServer()
    private val logger = Logger.getLogger("test")
    // The catalog, the renderer and the runner take a function rather than a value, so each reads
    // this server's registries when it is called.
    val catalog = FabricItemCatalog { server.registryAccess() }
    val manager = VillagerConversationManager(listOf(VillagerPersonality("Calm", "You are calm.")))
    private val settings = PluginSettings(key, baseUrl, "test-model", null, false, emptyList())
    private val tools = listOf(SearchItemsTool(catalog), ProposeTradeTool(catalog, logger), ShakeHeadTool())
    // The coordinator and the tools share one catalog, so searches, trade checks and game-side
    // lookups all see the same items.
    val coordinator = ConversationCoordinator(manager, ConversationPipeline(OpenAIMessageProducer(settings), tools), catalog, logger)
    val renderer = ChatTextRenderer { server.registryAccess() }
    val runner = FabricActionRunner(coordinator, renderer) { server.registryAccess() }
}
