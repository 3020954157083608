/*
 * Turns the platform-neutral ChatText tree into vanilla chat components by recursing over its
 * cases. Literals and newlines become plain text, concatenations are folded onto an empty
 * component, and styled nodes gain a colour and optional italics. Item names become the enchanted
 * item's own name, which shows the item on hover. Registry access is fetched through the supplied
 * function each time an item name is rendered.
 */
package tj.horner.villagergpt.fabric.platform

import net.minecraft.ChatFormatting
import net.minecraft.core.RegistryAccess
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.HoverEvent
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.item.ItemStackTemplate
import tj.horner.villagergpt.core.chat.ChatColor
import tj.horner.villagergpt.core.chat.ChatText

class ChatTextRenderer(private val registryAccess: () -> RegistryAccess) {
    /**
     * Nested Concat and Styled nodes are rendered depth-first, and an empty Concat yields an empty
     * component.
     */
    fun render(text: ChatText): MutableComponent = when (text) {
        is ChatText.Literal -> Component.literal(text.content)
        is ChatText.Newline -> Component.literal("\n")
        is ChatText.Concat -> text.parts.fold(Component.empty()) { acc, part -> acc.append(render(part)) }
        is ChatText.Styled -> {
            var c = render(text.text)
            text.color?.let { c = c.withStyle(mapColor(it)) }
            if (text.italic) c = c.withStyle(ChatFormatting.ITALIC)
            c
        }
        is ChatText.ItemName -> {
            // Build the ItemStack (with enchantments applied) so we get a properly-formatted
            // hover name AND a faithful item show — the client tooltip reflects the
            // enchantment.
            val stack = itemStackOf(text.itemId, 1)
            stack.applyEnchantments(text.enchantments, registryAccess())
            stack.hoverName.copy().withStyle { s ->
                s.withHoverEvent(HoverEvent.ShowItem(ItemStackTemplate.fromStack(stack)))
            }
        }
    }

    /**
     * Each core colour maps to the same-named vanilla formatting, and the when has no else branch,
     * so a new ChatColor value needs a branch here to compile.
     */
    private fun mapColor(color: ChatColor): ChatFormatting = when (color) {
        ChatColor.WHITE -> ChatFormatting.WHITE
        ChatColor.GREEN -> ChatFormatting.GREEN
        ChatColor.AQUA -> ChatFormatting.AQUA
        ChatColor.DARK_AQUA -> ChatFormatting.DARK_AQUA
        ChatColor.LIGHT_PURPLE -> ChatFormatting.LIGHT_PURPLE
        ChatColor.DARK_GREEN -> ChatFormatting.DARK_GREEN
    }
}
