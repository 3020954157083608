/*
 * Runs one turn of a villager conversation. It appends the player's message or an event note, then
 * asks the producer for replies and runs any tools those replies request. Tool results go back to
 * the model until it stops calling tools, a tool ends the conversation, or five rounds pass.
 * Villager replies and tool actions are collected and returned. If any step throws, every message
 * added during the run is removed before the exception is rethrown.
 */
package tj.horner.villagergpt.core.conversation.pipeline

import tj.horner.villagergpt.core.chat.ChatText
import tj.horner.villagergpt.core.conversation.VillagerConversation
import tj.horner.villagergpt.core.conversation.formatting.MessageFormatter
import tj.horner.villagergpt.core.conversation.tools.ConversationTool
import tj.horner.villagergpt.core.conversation.tools.ToolCallResult
import tj.horner.villagergpt.core.openai.ChatMessage
import tj.horner.villagergpt.core.openai.ChatRole
import tj.horner.villagergpt.core.openai.ToolCall

class ConversationPipeline(
    private val producer: ConversationMessageProducer,
    private val tools: List<ConversationTool>,
) {

    suspend fun run(playerMessage: String, conversation: VillagerConversation): Iterable<ConversationAction> {
        return runFrom(ChatMessage(ChatRole.User, playerMessage), conversation)
    }

    suspend fun reactToEvent(eventDescription: String, conversation: VillagerConversation): Iterable<ConversationAction> {
        // Events enter as System messages with an "[EVENT]" prefix rather than as player speech,
        // so the model can tell them apart.
        return runFrom(ChatMessage(ChatRole.System, "[EVENT] $eventDescription"), conversation)
    }

    private suspend fun runFrom(message: ChatMessage, conversation: VillagerConversation): Iterable<ConversationAction> {
        // The count is taken before adding the message, so a rollback also removes the triggering
        // message and leaves the history as it was.
        val messageCountBeforeRun = conversation.messages.size
        conversation.addMessage(message)

        return try {
            runToolCallLoop(conversation)
        } catch (e: Exception) {
            // Roll back every message added during this failed run
            while (conversation.messages.size > messageCountBeforeRun) {
                conversation.removeLastMessage()
            }
            throw e
        }
    }

    private suspend fun runToolCallLoop(conversation: VillagerConversation): Iterable<ConversationAction> {
        val actions = mutableListOf<ConversationAction>()

        // Each round makes one producer call. If the fifth response still asks for tools, those
        // tools run and the actions so far are returned, and no later reply is produced.
        repeat(MAX_TOOL_CALL_ROUNDS) {
            val response = producer.produceNextMessage(conversation, tools)
            conversation.addMessage(response)
            // A response can carry both text and tool calls, and its text is sent to the player
            // even when tool calls follow.
            addFinalReplyAction(response, conversation, actions)

            val toolCalls = response.toolCalls
            if (toolCalls.isNullOrEmpty()) {
                return actions
            }

            for (toolCall in toolCalls) {
                val result = invokeTool(toolCall, conversation)
                actions += result.actions
                // Each result is stored as a Tool message tied to the call id, so the next
                // producer call in the loop sees it.
                conversation.addMessage(ChatMessage(ChatRole.Tool, result.resultForModel, toolCallId = toolCall.id))
            }

            // The check runs only after every tool call in the round has run, so later calls in
            // the same response still take effect.
            if (actions.any { it is ConversationAction.EndConversation }) {
                return actions
            }
        }

        return actions
    }

    private fun addFinalReplyAction(
        response: ChatMessage,
        conversation: VillagerConversation,
        actions: MutableList<ConversationAction>
    ) {
        val content = response.content?.trim()
        if (content.isNullOrEmpty()) return

        val formattedMessage = MessageFormatter.formatMessageFromVillager(
            ChatText.text(content),
            conversation.villager,
        )

        actions += ConversationAction.SendMessage(conversation.player, formattedMessage)
    }

    private fun invokeTool(toolCall: ToolCall, conversation: VillagerConversation): ToolCallResult {
        // Tools are matched by name, and the first match wins. An unknown name gives the model an
        // error text instead of throwing, so the round goes on.
        val tool = tools.firstOrNull { it.name == toolCall.function.name }
        if (tool == null) {
            return ToolCallResult("Error: no tool named '${toolCall.function.name}' exists.")
        }

        return try {
            tool.execute(toolCall.function.arguments, conversation)
        } catch (e: Exception) {
            ToolCallResult("Error: ${e.message}")
        }
    }

    companion object {
        private const val MAX_TOOL_CALL_ROUNDS = 5
    }

}
