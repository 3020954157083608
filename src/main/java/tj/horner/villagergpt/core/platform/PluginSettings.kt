/*
 * Plugin configuration: OpenAI key, base URL and model, a nullable reasoning effort, a
 * conversation-logging flag, and the available villager personalities.
 */
package tj.horner.villagergpt.core.platform

import tj.horner.villagergpt.core.conversation.VillagerPersonality

data class PluginSettings(
    val openAiKey: String,
    val openAiBaseUrl: String,
    val openAiModel: String,
    val openAiReasoningEffort: String?,
    val logConversations: Boolean,
    val personalities: List<VillagerPersonality>,
)
