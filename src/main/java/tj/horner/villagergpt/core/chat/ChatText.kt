package tj.horner.villagergpt.core.chat

import tj.horner.villagergpt.core.platform.EnchantmentDescriptor

/**
 * Platform-independent text tree.
 */
sealed class ChatText {
    /** Plain, unstyled text. */
    data class Literal(val content: String) : ChatText()

    /** Renders each of [parts] in order. */
    data class Concat(val parts: List<ChatText>) : ChatText()

    /** [text] with [color] and/or italics applied. */
    data class Styled(
        val text: ChatText,
        val color: ChatColor? = null,
        val italic: Boolean = false,
    ) : ChatText()

    /** Displays an item's name along with its enchantments. */
    data class ItemName(
        val itemId: String,
        val enchantments: List<EnchantmentDescriptor> = emptyList(),
    ) : ChatText()

    /** A line break. */
    object Newline : ChatText()

    /** Returns a new component with [other] appended to this one. **/
    fun append(other: ChatText): ChatText = Concat(asParts() + other.asParts())

    /** Returns a new component with [color] applied to this one. **/
    fun color(color: ChatColor): ChatText = Styled(this, color = color)

    /** Returns a new component with italic style applied to this one. **/
    fun italic(): ChatText = Styled(this, italic = true)

    /**
     * Flattening Concat keeps appended runs in one flat list, so
     * text("a").append(text("b")).append(text("c")) is Concat([a, b, c]). A Styled run is kept
     * whole, so its style still applies only to itself.
     */
    private fun asParts(): List<ChatText> = if (this is Concat) parts else listOf(this)

    companion object {
        fun text(content: String): ChatText = Literal(content)
        fun newline(): ChatText = Newline
        fun item(itemId: String, enchantments: List<EnchantmentDescriptor> = emptyList()): ChatText =
            ItemName(itemId, enchantments)

        /** Interleaves [separator] between [parts]. */
        fun join(parts: List<ChatText>, separator: ChatText): ChatText {
            // An empty list gives an empty literal rather than failing on first().
            if (parts.isEmpty()) return text("")
            // The separator goes only between elements, so [a, b, c] gives Concat([a, sep, b, sep,
            // c]). A single element is returned unchanged.
            return parts.drop(1).fold(parts.first()) { acc, part -> acc.append(separator).append(part) }
        }
    }
}
