/*
 * Turns a propose_trade tool call into villager trade offers and a chat summary for the player.
 * The JSON arguments are parsed with Gson into the private spec classes. They are then checked by
 * buildOffers, buildOffer, parseItem and parseEnchantment, which test every item and enchantment
 * ID against itemCatalog. Any exception from that chain ends the call with an error text returned
 * to the caller instead of propagating. On success the result carries two actions: replace the
 * villager's trades, then message the player.
 */
package tj.horner.villagergpt.core.conversation.tools

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName

import java.util.logging.Level
import java.util.logging.Logger

import tj.horner.villagergpt.core.chat.ChatColor
import tj.horner.villagergpt.core.chat.ChatText
import tj.horner.villagergpt.core.conversation.VillagerConversation
import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction
import tj.horner.villagergpt.core.platform.EnchantmentDescriptor
import tj.horner.villagergpt.core.platform.ItemCatalog
import tj.horner.villagergpt.core.platform.ItemDescriptor
import tj.horner.villagergpt.core.platform.TradeOffer
import tj.horner.villagergpt.core.platform.VillagerHandle

class ProposeTradeTool(
    private val itemCatalog: ItemCatalog,
    private val logger: Logger
): ConversationTool {

    override val name = "propose_trade"
    override val description = "Offer the player one or more trades. Replaces any trades you previously offered them."
    /**
     * Parsed once, at construction, into a JsonObject; itemStackSchema is spliced in twice, for
     * each cost entry and for the single result stack.
     */
    override val parameters: JsonObject = JsonParser.parseString(
        """
        {
          "type": "object",
          "properties": {
            "trades": {
              "type": "array",
              "description": "One or more trades to offer the player at once.",
              "minItems": 1,
              "maxItems": 5,
              "items": {
                "type": "object",
                "properties": {
                  "villager_receives": {
                    "type": "array",
                    "description": "The item(s) the player must pay, in order to receive player_receives in return. 1 or 2 item stacks.",
                    "minItems": 1,
                    "maxItems": 2,
                    "items": ${itemStackSchema("An item stack the player must pay")}
                  },
                  "player_receives": ${itemStackSchema("The single item stack the player receives in the trade")}
                },
                "required": ["villager_receives", "player_receives"]
              }
            }
          },
          "required": ["trades"]
        }
        """.trimIndent()
    ).asJsonObject

    /**
     * The description is interpolated into the JSON text without escaping, so it must not contain
     * a double quote or backslash or the parse in parameters fails.
     */
    private fun itemStackSchema(description: String) = """
        {
          "type": "object",
          "description": "$description",
          "properties": {
            "item": {
              "type": "string",
              "description": "Minecraft item ID, in the same format the /give command accepts (e.g. minecraft:emerald)"
            },
            "quantity": {
              "type": "integer",
              "description": "Amount of the item, from 1 to 64",
              "minimum": 1,
              "maximum": 64
            },
            "enchantments": {
              "type": "array",
              "description": "Optional enchantments on this item stack",
              "items": {
                "type": "object",
                "properties": {
                  "id": {
                    "type": "string",
                    "description": "Enchantment ID, e.g. minecraft:sharpness"
                  },
                  "level": {
                    "type": "integer",
                    "description": "Enchantment level",
                    "minimum": 1,
                    "maximum": 10
                  }
                },
                "required": ["id", "level"]
              }
            }
          },
          "required": ["item", "quantity"]
        }
    """.trimIndent()

    /**
     * Every field in these spec classes is nullable because Gson fills only the keys present in
     * the input and leaves the rest null; each level of parsing checks or defaults them.
     */
    private data class EnchantmentSpec(
        val id: String?,
        val level: Int?
    )

    private data class ItemStackSpec(
        val item: String?,
        val quantity: Int?,
        val enchantments: List<EnchantmentSpec>? = null
    )

    private data class TradeSpec(
        @SerializedName("villager_receives")
        val villagerReceives: List<ItemStackSpec>?,
        @SerializedName("player_receives")
        val playerReceives: ItemStackSpec?
    )

    private data class Arguments(
        val trades: List<TradeSpec>?
    )

    private val gson = Gson()

    override fun execute(
        argumentsJson: String,
        conversation: VillagerConversation
    ): ToolCallResult {
        val arguments: Arguments?
        try {
            // Malformed JSON and type mismatches, such as a string where the trades array is
            // expected, surface here as JsonSyntaxException.
            arguments = gson.fromJson(argumentsJson, Arguments::class.java)
        } catch (e: JsonSyntaxException) {
            return ToolCallResult("Error: could not parse arguments: ${e.message}")
        }

        val offers: List<TradeOffer>
        // Offers are built for the whole batch before anything is returned, so one invalid trade
        // rejects every trade in the call and no partial set reaches the villager. If fromJson
        // produced null, the !! throws inside this try and is reported like a validation error.
        try {
            offers = buildOffers(arguments!!)
        } catch (e: Exception) {
            // The raw argument JSON is logged with the exception so the rejected proposal can be
            // inspected.
            logger.log(Level.WARNING, "Villager proposed invalid trades: $argumentsJson", e)
            return ToolCallResult("Error: ${e.message}")
        }

        val formattedMessage = formatTradesMessage(conversation.villager, offers)

        // The first string goes back to the caller as the tool's reply; the actions list sets
        // trades before sending the message.
        return ToolCallResult(
            "Offered ${offers.size} trade(s) to the player.", listOf(
                ConversationAction.SetTrades(conversation.villager, offers),
                ConversationAction.SendMessage(conversation.player, formattedMessage)
            )
        )
    }

    private fun buildOffers(arguments: Arguments): List<TradeOffer> {
        // Both a missing trades key and an empty list end up here and are rejected with the same
        // message.
        val trades = arguments.trades?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("trades must contain at least one trade")
        return trades.map { buildOffer(it) }
    }

    private fun buildOffer(trade: TradeSpec): TradeOffer {
        val villagerReceives = trade.villagerReceives?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("villager_receives must contain at least one item")
        // A trade with three costs is rejected outright rather than trimmed to two.
        if (villagerReceives.size > 2) {
            throw IllegalArgumentException("villager_receives can contain at most two items")
        }
        val playerReceives = trade.playerReceives
            ?: throw IllegalArgumentException("player_receives is required")

        return TradeOffer(villagerReceives.map { parseItem(it) }, parseItem(playerReceives))
    }

    private fun parseItem(spec: ItemStackSpec): ItemDescriptor {
        // Trimming means " minecraft:emerald " is looked up as "minecraft:emerald", and an
        // all-blank ID becomes empty and is rejected.
        val itemId = spec.item?.trim()
        if (itemId.isNullOrEmpty()) {
            throw IllegalArgumentException("an item stack is missing its item ID")
        }
        if (!itemCatalog.exists(itemId)) {
            // The message names search_items so the caller can look up a valid ID and retry.
            throw IllegalArgumentException("\"$itemId\" is not a real item ID. Use search_items to find the correct one")
        }

        // Enchantments are parsed in order, and the first bad one aborts the whole item.
        val enchantments = (spec.enchantments ?: emptyList()).map { parseEnchantment(it) }
        // Quantity defaults to 1 when absent and is clamped rather than rejected: 0 becomes 1, and
        // 100 becomes 64.
        return ItemDescriptor(itemId, (spec.quantity ?: 1).coerceIn(1, 64), enchantments)
    }

    private fun parseEnchantment(spec: EnchantmentSpec): EnchantmentDescriptor {
        val enchantmentId = spec.id?.trim()
        if (enchantmentId.isNullOrEmpty()) {
            throw IllegalArgumentException("an enchantment is missing its ID")
        }
        if (!itemCatalog.enchantmentExists(enchantmentId)) {
            throw IllegalArgumentException("\"$enchantmentId\" is not a real enchantment ID")
        }

        // Level defaults to 1 and is clamped to 1..10, so a requested level of 15 is stored as 10.
        return EnchantmentDescriptor(enchantmentId, (spec.level ?: 1).coerceIn(1, 10))
    }

    private fun formatTradesMessage(
        villager: VillagerHandle,
        offers: List<TradeOffer>
    ): ChatText {

        // The header is singular for exactly one offer and plural otherwise.
        val header = ChatText.text(villager.name).color(ChatColor.AQUA)
            .append(ChatText.text(if (offers.size == 1) " has proposed a trade:" else " has proposed trades:"))

        // Each offer is indented by two spaces; join puts newlines only between lines, so the last
        // offer has no trailing newline.
        val offerLines = ChatText.join(
            offers.map { ChatText.text("  ").append(chatFormattedOffer(it)) },
            ChatText.newline()
        )

        return header.append(ChatText.newline()).append(offerLines)
    }

    /**
     * For costs of 2 emerald and 1 book with a result of 1 enchanted book, this builds "[2 emerald
     * + 1 book → 1 enchanted book]". Item names are rendered by ChatText.item with their
     * enchantments.
     */
    private fun chatFormattedOffer(offer: TradeOffer): ChatText {
        var text = ChatText.text("[")
        offer.costs.forEachIndexed { index, item ->
            text = text.append(ChatText.text("${item.quantity} ").color(ChatColor.LIGHT_PURPLE))
            text = text.append(ChatText.item(item.itemId, item.enchantments))
            // Between costs the separator is " + ". After the last cost it is a single space, so
            // the arrow that follows is spaced.
            text = if (index + 1 < offer.costs.size) {
                text.append(ChatText.text(" + "))
            } else {
                text.append(ChatText.text(" "))
            }
        }
        text = text.append(ChatText.text("→ "))
        text = text.append(ChatText.text("${offer.result.quantity} ").color(ChatColor.LIGHT_PURPLE))
        text = text.append(ChatText.item(offer.result.itemId, offer.result.enchantments))
        text = text.append(ChatText.text("]"))

        return text.color(ChatColor.DARK_GREEN)
    }
}
