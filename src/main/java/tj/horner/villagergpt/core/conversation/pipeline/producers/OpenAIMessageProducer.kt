/*
 * Builds OpenAI chat completion requests from a conversation and returns the model's next message.
 * The client, model and reasoning effort are read from settings once, when the producer is
 * constructed. Each call sends the full message history, with every conversation tool turned into
 * a function definition.
 */
package tj.horner.villagergpt.core.conversation.pipeline.producers

import tj.horner.villagergpt.core.conversation.VillagerConversation
import tj.horner.villagergpt.core.conversation.pipeline.ConversationMessageProducer
import tj.horner.villagergpt.core.conversation.tools.ConversationTool
import tj.horner.villagergpt.core.openai.ChatCompletionRequest
import tj.horner.villagergpt.core.openai.ChatMessage
import tj.horner.villagergpt.core.openai.FunctionDefinition
import tj.horner.villagergpt.core.openai.OpenAIClient
import tj.horner.villagergpt.core.openai.Tool
import tj.horner.villagergpt.core.platform.PluginSettings

class OpenAIMessageProducer(
    settings: PluginSettings,
) : ConversationMessageProducer {

    private val client = OpenAIClient(settings.openAiKey, settings.openAiBaseUrl)
    private val model = settings.openAiModel
    /**
     * Blank settings become null, so "  " gives null and " x " gives "x".
     */
    private val reasoningEffort: String? = settings.openAiReasoningEffort?.trim()?.takeIf { it.isNotEmpty() }

    override suspend fun produceNextMessage(
        conversation: VillagerConversation,
        tools: List<ConversationTool>,
    ): ChatMessage {
        val request = ChatCompletionRequest(
            model = model,
            messages = conversation.messages,
            tools = tools.map { it.toToolDefinition() },
            temperature = 0.7,
            user = conversation.player.id.toString(),
            reasoningEffort = reasoningEffort,
        )
        val completion = client.createChatCompletion(request)
        // Only the first choice is used, and the code assumes the completion holds at least one.
        return completion.choices[0].message
    }

    private fun ConversationTool.toToolDefinition(): Tool = Tool(
        function = FunctionDefinition(
            name = name,
            description = description,
            parameters = parameters,
        ),
    )

}
