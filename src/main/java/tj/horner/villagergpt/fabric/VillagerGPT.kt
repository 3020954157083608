/*
 * Builds the mod's object graph once. Settings feed the item catalog, the three tools and the
 * pipeline, and the pipeline, manager and catalog go into the coordinator. The renderer and action
 * runner work from the coordinator's results. Game-facing parts reach the server only through
 * lambdas that dereference it when called, so they work only after SERVER_STARTED has stored it.
 * Async conversation work runs in scope and is brought back to the server thread through
 * server.execute.
 */
package tj.horner.villagergpt.fabric

import com.google.gson.Gson
import java.nio.file.Files
import java.nio.file.Path
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.commands.Commands
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import tj.horner.villagergpt.core.chat.ChatText
import tj.horner.villagergpt.core.conversation.ClearCommandOutcome
import tj.horner.villagergpt.core.conversation.ConversationCoordinator
import tj.horner.villagergpt.core.conversation.EndCommandOutcome
import tj.horner.villagergpt.core.conversation.TalkCommandOutcome
import tj.horner.villagergpt.core.conversation.VillagerConversation
import tj.horner.villagergpt.core.conversation.VillagerConversationManager
import tj.horner.villagergpt.core.conversation.pipeline.ConversationPipeline
import tj.horner.villagergpt.core.conversation.pipeline.producers.OpenAIMessageProducer
import tj.horner.villagergpt.core.conversation.tools.ProposeTradeTool
import tj.horner.villagergpt.core.conversation.tools.SearchItemsTool
import tj.horner.villagergpt.core.conversation.tools.ShakeHeadTool
import tj.horner.villagergpt.core.openai.ChatMessage
import tj.horner.villagergpt.core.openai.ChatRole
import tj.horner.villagergpt.core.platform.ConversationEventListener
import tj.horner.villagergpt.core.platform.PluginSettings
import tj.horner.villagergpt.fabric.handlers.ConversationEventsHandler
import tj.horner.villagergpt.fabric.platform.ChatTextRenderer
import tj.horner.villagergpt.fabric.platform.FabricActionRunner
import tj.horner.villagergpt.fabric.platform.FabricItemCatalog
import tj.horner.villagergpt.fabric.platform.FabricPlayerHandle
import tj.horner.villagergpt.fabric.tasks.scheduleEndStaleConversationsTask

/**
 * The mod's entrypoint: reads the settings, joins the conversation classes to the game and
 * registers the events, the stale-conversation task and the commands.
 */
object VillagerGPT : ModInitializer {
    private val logger = Logger.getLogger("VillagerGPT")
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others.
     * Dispatchers.Default runs them off the server thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The running server, handed over when it starts. */
    private var server: MinecraftServer? = null

    /**
     * Reading it before onInitialize throws UninitializedPropertyAccessException. The private
     * setter leaves assignment to this object.
     */
    lateinit var eventsHandler: ConversationEventsHandler
        private set

    override fun onInitialize() {
        val settings = loadSettings(FabricLoader.getInstance().configDir.resolve("villagergpt.json"))
        // The server is looked up on each call, so the catalog and renderer need no server at
        // construction time. Any call before SERVER_STARTED throws on !!.
        val registryAccess = { server!!.registryAccess() }

        val itemCatalog = FabricItemCatalog(registryAccess)
        val tools = listOf(SearchItemsTool(itemCatalog), ProposeTradeTool(itemCatalog, logger), ShakeHeadTool())
        val pipeline = ConversationPipeline(OpenAIMessageProducer(settings), tools)
        // Messages are logged only when logConversations is set. Otherwise the manager gets no
        // listener.
        val listeners = if (settings.logConversations) listOf(conversationLogger()) else emptyList()
        val conversationManager = VillagerConversationManager(settings.personalities, listeners)
        val coordinator = ConversationCoordinator(conversationManager, pipeline, itemCatalog, logger)
        val chatTextRenderer = ChatTextRenderer(registryAccess)
        val actionRunner = FabricActionRunner(coordinator, chatTextRenderer, registryAccess)

        // Registered during onInitialize so that it runs when the server later starts.
        ServerLifecycleEvents.SERVER_STARTED.register { server = it }
        eventsHandler = ConversationEventsHandler(
            conversationManager, coordinator, actionRunner, chatTextRenderer, scope,
        ) { task -> server!!.execute(task) }
        eventsHandler.register()
        scheduleEndStaleConversationsTask(coordinator, actionRunner)
        registerCommands(coordinator, actionRunner, chatTextRenderer)
    }

    /** Writes the default settings file first when there is none. */
    private fun loadSettings(file: Path): PluginSettings {
        // The bundled default is copied only when the file is missing, so an existing file is
        // never overwritten.
        if (Files.notExists(file)) {
            Files.createDirectories(file.parent)
            javaClass.getResourceAsStream("/villagergpt.json")!!.use { Files.copy(it, file) }
        }
        return Files.newBufferedReader(file).use { Gson().fromJson(it, PluginSettings::class.java) }
    }

    private fun registerCommands(
        coordinator: ConversationCoordinator,
        actionRunner: FabricActionRunner,
        chatTextRenderer: ChatTextRenderer,
    ) {
        // The callback can run more than once; each run registers the three commands on the
        // dispatcher it is given.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            // Each command runs for the player who typed it.
            fun playerCommand(name: String, run: (ServerPlayer) -> Unit) {
                // getPlayerOrException throws for a source that is not a player, so these commands
                // fail from the console. Returning 1 reports success.
                dispatcher.register(Commands.literal(name).executes { context ->
                    run(context.source.playerOrException)
                    1
                })
            }
            // ChatText from the core is rendered into a game component before it is sent.
            fun ServerPlayer.tell(message: ChatText) = sendSystemMessage(chatTextRenderer.render(message))

            playerCommand("ttv") { player ->
                player.tell(when (val outcome = coordinator.beginSelectingVillager(FabricPlayerHandle(player))) {
                    is TalkCommandOutcome.AlreadyInConversation -> outcome.message
                    is TalkCommandOutcome.PromptToSelectVillager -> outcome.message
                })
            }
            playerCommand("ttvclear") { player ->
                player.tell(when (val outcome = coordinator.clearConversation(FabricPlayerHandle(player))) {
                    is ClearCommandOutcome.NotInConversation -> outcome.message
                    is ClearCommandOutcome.Cleared -> outcome.message
                })
            }
            playerCommand("ttvend") { player ->
                when (val outcome = coordinator.endConversationForPlayer(FabricPlayerHandle(player))) {
                    is EndCommandOutcome.NotInConversation -> player.tell(outcome.message)
                    is EndCommandOutcome.Ended -> outcome.actions.forEach(actionRunner::execute)
                }
            }
        }
    }

    /** Logs each message added to a conversation, with who talks to whom. */
    private fun conversationLogger() = object : ConversationEventListener {
        override fun onMessageAdded(conversation: VillagerConversation, message: ChatMessage) {
            val player = conversation.player.name
            val villager = conversation.villager.name
            // Only User messages go from player to villager. System, assistant and tool messages
            // are all logged as villager to player.
            val (from, to) = if (message.role == ChatRole.User) player to villager else villager to player
            // A message without content, such as a tool-call request, logs its tool calls instead.
            logger.info("[$from -> $to] ${message.role}: ${message.content ?: message.toolCalls}")
        }
    }
}
