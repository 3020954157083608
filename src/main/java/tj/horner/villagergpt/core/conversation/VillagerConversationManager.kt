package tj.horner.villagergpt.core.conversation

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.sqrt
import tj.horner.villagergpt.core.platform.ConversationEventListener
import tj.horner.villagergpt.core.platform.PlayerHandle
import tj.horner.villagergpt.core.platform.VillagerHandle

/**
 * Keeps the running conversations: a player talks with at most one villager and a villager with at
 * most one player.
 */
class VillagerConversationManager(
    private val personalities: List<VillagerPersonality>,
    private val listeners: List<ConversationEventListener> = emptyList(),
) {
    private val conversations = CopyOnWriteArrayList<VillagerConversation>()

    fun getConversation(player: PlayerHandle): VillagerConversation? =
        conversations.firstOrNull { it.player.id == player.id }

    fun getConversation(villager: VillagerHandle): VillagerConversation? =
        conversations.firstOrNull { it.villager.id == villager.id }

    /**
     * Returns null when the player or the villager already talks with someone.
     */
    fun startConversation(player: PlayerHandle, villager: VillagerHandle): VillagerConversation? {
        if (getConversation(player) != null || getConversation(villager) != null) return null

        val conversation = VillagerConversation(player, villager, personalities.random(), listeners)
        conversations += conversation
        listeners.forEach { it.onConversationStarted(conversation) }
        return conversation
    }

    fun endConversation(conversation: VillagerConversation) {
        conversation.ended = true
        conversations.remove(conversation)
        listeners.forEach { it.onConversationEnded(conversation) }
    }

    /**
     * Ends and returns the conversations whose villager is dead or whose player is offline, in
     * another world or too far away.
     */
    fun endStaleConversations(): List<VillagerConversation> {
        val stale = conversations.filter { isStale(it) }
        stale.forEach(::endConversation)
        return stale
    }

    private fun isStale(conversation: VillagerConversation): Boolean {
        if (conversation.villager.isDead || !conversation.player.isOnline) return true
        val player = conversation.player.position
        val villager = conversation.villager.position
        if (player.worldId != villager.worldId) return true
        val dx = player.x - villager.x
        val dy = player.y - villager.y
        val dz = player.z - villager.z
        return sqrt(dx * dx + dy * dy + dz * dz) > MAX_CONVERSATION_DISTANCE
    }

    companion object {
        private const val MAX_CONVERSATION_DISTANCE = 20.0
    }
}
