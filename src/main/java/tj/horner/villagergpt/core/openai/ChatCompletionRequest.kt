/*
 * Request body for a chat completion; temperature defaults to 0.7, and reasoningEffort is
 * serialized as reasoning_effort.
 */
package tj.horner.villagergpt.core.openai

import com.google.gson.annotations.SerializedName

data class ChatCompletionRequest(
    val model: String,
    val messages: List<ChatMessage>,
    val tools: List<Tool>? = null,
    val temperature: Double = 0.7,
    val user: String? = null,
    @SerializedName("reasoning_effort") val reasoningEffort: String? = null,
)
