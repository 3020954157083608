/*
 * Builds the coloured chat lines for both directions of a conversation, always seen from the
 * player's side as "You".
 */
package tj.horner.villagergpt.core.conversation.formatting

import tj.horner.villagergpt.core.chat.ChatColor
import tj.horner.villagergpt.core.chat.ChatText
import tj.horner.villagergpt.core.platform.VillagerHandle

/** Chat lines that show who speaks to whom, e.g. "[You → Alice] hello". */
object MessageFormatter {
    fun formatMessageFromPlayer(message: ChatText, villager: VillagerHandle): ChatText =
        formatMessage("You", villager.name, message)

    fun formatMessageFromVillager(message: ChatText, villager: VillagerHandle): ChatText =
        formatMessage(villager.name, "You", message)

    /**
     * The prefix is dark aqua and the message is recoloured white. For example, a villager Alice
     * saying "Hi" gives "[Alice → You] Hi".
     */
    private fun formatMessage(from: String, to: String, message: ChatText): ChatText =
        ChatText.text("[$from → $to] ").color(ChatColor.DARK_AQUA).append(message.color(ChatColor.WHITE))
}
