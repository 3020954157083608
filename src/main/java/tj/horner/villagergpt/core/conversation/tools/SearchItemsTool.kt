/*
 * Exposes an item-name search as a tool the model can call. execute parses the JSON arguments with
 * Gson, trims the query, asks the ItemCatalog for matches and formats them as text for the model.
 * Bad JSON, a missing query and no matches all come back as ordinary result strings rather than
 * exceptions. Every path returns a result with no actions attached.
 */
package tj.horner.villagergpt.core.conversation.tools

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import tj.horner.villagergpt.core.conversation.VillagerConversation
import tj.horner.villagergpt.core.platform.ItemCatalog

class SearchItemsTool(private val itemCatalog: ItemCatalog) : ConversationTool {
    override val name = "search_items"
    override val description = "Search for real Minecraft item IDs by name. Use this before propose_trade whenever " +
            "you aren't certain an item ID actually exists, since made-up IDs will be rejected."
    override val parameters = JsonParser.parseString("""
        {
          "type": "object",
          "properties": {
            "query": {
              "type": "string",
              "description": "A word or part of a word to search for, e.g. \"map\" or \"sword\""
            }
          },
          "required": ["query"]
        }
    """.trimIndent()).asJsonObject

    private val gson = Gson()

    override fun execute(argumentsJson: String, conversation: VillagerConversation): ToolCallResult {
        // Only malformed JSON is caught here; an empty body makes Gson return null, which the
        // null-safe read below turns into the missing-query error.
        val args = try {
            gson.fromJson(argumentsJson, Arguments::class.java)
        } catch (e: JsonSyntaxException) {
            return ToolCallResult("Error: could not parse arguments: ${e.message}")
        }

        // A whitespace-only query such as "   " trims to empty and is rejected the same as an
        // absent one.
        val query = args?.query?.trim()
        if (query.isNullOrEmpty()) {
            return ToolCallResult("Error: query is required")
        }

        val results = itemCatalog.search(query)
        if (results.isEmpty()) {
            return ToolCallResult("No items found matching \"$query\".")
        }

        // Each match becomes one line of the form itemId, then " - ", then displayName.
        return ToolCallResult(results.joinToString("\n") { "${it.itemId} - ${it.displayName}" })
    }

    private data class Arguments(val query: String?)
}
