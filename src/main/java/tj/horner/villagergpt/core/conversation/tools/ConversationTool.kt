package tj.horner.villagergpt.core.conversation.tools

import com.google.gson.JsonObject
import tj.horner.villagergpt.core.conversation.VillagerConversation

/** A tool the model can call; [parameters] is the JSON schema of its arguments. */
interface ConversationTool {
    val name: String
    val description: String
    val parameters: JsonObject
    fun execute(argumentsJson: String, conversation: VillagerConversation): ToolCallResult
}
