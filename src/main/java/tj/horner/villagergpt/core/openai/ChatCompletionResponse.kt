/*
 * Response body that keeps only the list of returned choices.
 */
package tj.horner.villagergpt.core.openai

data class ChatCompletionResponse(
    val choices: List<ChatCompletionChoice>,
)
