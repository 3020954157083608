package tj.horner.villagergpt.core.openai

import com.google.gson.JsonObject

/**
 * parameters is the JSON schema of the function's arguments.
 */
data class FunctionDefinition(
    val name: String,
    val description: String,
    val parameters: JsonObject,
)
