package tj.horner.villagergpt.core.openai

/**
 * A tool call the model asks for; id ties the tool's reply to it.
 */
data class ToolCall(
    val id: String,
    val type: String = "function",
    val function: FunctionCall,
)
