/*
 * String constants for the role values that ChatMessage carries.
 */
package tj.horner.villagergpt.core.openai

object ChatRole {
    const val System = "system"
    const val User = "user"
    const val Assistant = "assistant"
    const val Tool = "tool"
}
