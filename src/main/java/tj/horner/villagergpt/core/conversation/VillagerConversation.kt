/*
 * Keeps one conversation's message history. The history is seeded with a system prompt built at
 * that moment from the villager's world snapshot, its reputation with this player and the chosen
 * personality. addMessage appends and notifies the listeners, while removeLastMessage and reset
 * change the history without notifying them. pendingResponse and ended are plain flags that
 * callers set and read.
 */
package tj.horner.villagergpt.core.conversation

import tj.horner.villagergpt.core.openai.ChatMessage
import tj.horner.villagergpt.core.openai.ChatRole
import tj.horner.villagergpt.core.platform.ConversationEventListener
import tj.horner.villagergpt.core.platform.PlayerHandle
import tj.horner.villagergpt.core.platform.VillagerHandle

/**
 * One player's conversation with one villager. The history always starts with the system prompt.
 */
class VillagerConversation(
    val player: PlayerHandle,
    val villager: VillagerHandle,
    private val personality: VillagerPersonality,
    private val listeners: List<ConversationEventListener> = emptyList(),
) {
    /**
     * Declared above init because property initializers and init blocks run in source order.
     * Otherwise reset would run before the list exists.
     */
    private val history = mutableListOf<ChatMessage>()

    init {
        reset()
    }

    /**
     * Returns the live history list typed as read-only, so callers see later changes and hold no
     * copy.
     */
    val messages: List<ChatMessage>
        get() = history

    /** True while a reply is being produced. */
    var pendingResponse = false

    /** Set once the manager has ended the conversation. */
    var ended = false

    fun addMessage(message: ChatMessage) {
        history += message
        listeners.forEach { it.onMessageAdded(this, message) }
    }

    fun removeLastMessage() {
        // No listener hears of the removal. removeAt throws if the history is empty.
        history.removeAt(history.lastIndex)
    }

    /** Clears the history down to a fresh system prompt. */
    fun reset() {
        history.clear()
        // The prompt is rebuilt, so after a reset it reflects the current time of day, weather and
        // reputation, not those at the start.
        history += systemPrompt()
    }

    private fun systemPrompt(): ChatMessage {
        val world = villager.worldSnapshot()
        val reputation = villager.reputationWith(player.id)
        // Underscores in the biome path become spaces, so snowy_plains reads "snowy plains".
        // trimIndent strips the shared indentation.
        val content = """
            You are a villager in the game Minecraft. Your name is ${villager.name}. Your profession is ${villager.professionId}.
            Your personality is ${personality.name}: ${personality.description}
            You are talking with the player ${player.name}. It is ${if (world.isBright) "day" else "night"}, it is ${if (world.isRaining) "raining" else "not raining"}, and you are in a ${world.biomeKeyPath.replace('_', ' ')} biome.
            Your reputation with this player: major positive ${reputation.majorPositive}, minor positive ${reputation.minorPositive}, minor negative ${reputation.minorNegative}, major negative ${reputation.majorNegative}, trading ${reputation.trading}.
            Stay in character and keep each reply short: one to three sentences, no lists or markdown.
            You can offer trades only through the propose_trade tool; a trade described in text alone does not exist. Use real item IDs only: look them up with search_items before proposing a trade whenever you are not sure. Prices are usually in emeralds, fitting your profession and how you feel about the player.
            Use shake_head when you disagree or refuse something.
        """.trimIndent()
        return ChatMessage(ChatRole.System, content)
    }
}
