/*
 * A function's name plus its arguments, kept as one unparsed string.
 */
package tj.horner.villagergpt.core.openai

data class FunctionCall(
    val name: String,
    val arguments: String,
)
