/*
 * Pairs the text sent back to the model with any actions a tool produced, defaulting to none.
 */
package tj.horner.villagergpt.core.conversation.tools

import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction

data class ToolCallResult(
    val resultForModel: String,
    val actions: Collection<ConversationAction> = emptyList(),
)
