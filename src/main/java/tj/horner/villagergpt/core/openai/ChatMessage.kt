/*
 * One chat message; content may be null, and the two tool fields use snake_case JSON names.
 */
package tj.horner.villagergpt.core.openai

import com.google.gson.annotations.SerializedName

data class ChatMessage(
    val role: String,
    val content: String? = null,
    @SerializedName("tool_calls") val toolCalls: List<ToolCall>? = null,
    @SerializedName("tool_call_id") val toolCallId: String? = null,
)
