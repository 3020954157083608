/*
 * Holds one returned choice, carrying only the generated message.
 */
package tj.horner.villagergpt.core.openai

data class ChatCompletionChoice(
    val message: ChatMessage,
)
