/*
 * Gives the model a tool that takes no parameters and ignores its arguments. Calling it returns a
 * fixed confirmation string together with a ShakeHead action for the conversation's villager, both
 * carried in the ToolCallResult.
 */
package tj.horner.villagergpt.core.conversation.tools

import com.google.gson.JsonObject
import tj.horner.villagergpt.core.conversation.VillagerConversation
import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction

class ShakeHeadTool : ConversationTool {
    override val name = "shake_head"
    override val description = "Shake your head at the player, e.g. to express disagreement or refusal"
    /**
     * The empty properties object declares a schema with no parameters.
     */
    override val parameters: JsonObject = JsonObject().apply {
        addProperty("type", "object")
        add("properties", JsonObject())
    }

    override fun execute(argumentsJson: String, conversation: VillagerConversation): ToolCallResult {
        return ToolCallResult("You shook your head.", listOf(
            ConversationAction.ShakeHead(conversation.villager)
        ))
    }
}
