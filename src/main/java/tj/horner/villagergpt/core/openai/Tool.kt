package tj.horner.villagergpt.core.openai

/**
 * A tool offered to the model in a request.
 */
data class Tool(
    val type: String = "function",
    val function: FunctionDefinition,
)
