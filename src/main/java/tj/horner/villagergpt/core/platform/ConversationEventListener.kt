/*
 * Callback interface for conversation lifecycle events; every method has an empty default body, so
 * implementers override only the events they need.
 */
package tj.horner.villagergpt.core.platform

import tj.horner.villagergpt.core.conversation.VillagerConversation
import tj.horner.villagergpt.core.openai.ChatMessage

interface ConversationEventListener {
    fun onConversationStarted(conversation: VillagerConversation) {}
    fun onConversationEnded(conversation: VillagerConversation) {}
    fun onMessageAdded(conversation: VillagerConversation, message: ChatMessage) {}
}
