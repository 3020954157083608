package tj.horner.villagergpt.core.conversation.pipeline

import tj.horner.villagergpt.core.conversation.VillagerConversation
import tj.horner.villagergpt.core.conversation.tools.ConversationTool
import tj.horner.villagergpt.core.openai.ChatMessage

/** Produces the villager's next message from the conversation so far. */
interface ConversationMessageProducer {
    suspend fun produceNextMessage(conversation: VillagerConversation, tools: List<ConversationTool>): ChatMessage
}
