/*
 * Lists the effects a conversation step can ask for. The core returns these as data, and a
 * platform runner such as FabricActionRunner applies them, so the core itself never touches game
 * objects.
 */
package tj.horner.villagergpt.core.conversation.pipeline

import tj.horner.villagergpt.core.chat.ChatText
import tj.horner.villagergpt.core.conversation.VillagerConversation
import tj.horner.villagergpt.core.platform.PlayerHandle
import tj.horner.villagergpt.core.platform.SoundCue
import tj.horner.villagergpt.core.platform.TradeOffer
import tj.horner.villagergpt.core.platform.VillagerHandle

/** A change to the world that the platform carries out. */
sealed class ConversationAction {
    data class SendMessage(val to: PlayerHandle, val text: ChatText) : ConversationAction()
    data class SetTrades(val villager: VillagerHandle, val offers: List<TradeOffer>) : ConversationAction()
    data class PlaySound(val to: PlayerHandle, val at: VillagerHandle, val cue: SoundCue) : ConversationAction()
    data class ShakeHead(val villager: VillagerHandle) : ConversationAction()
    data class FocusVillagerOnPlayer(val villager: VillagerHandle, val player: PlayerHandle) : ConversationAction()
    data class ReleaseVillagerFocus(val villager: VillagerHandle) : ConversationAction()
    /**
     * Carries the whole conversation rather than handles, so the runner knows which running
     * conversation to end.
     */
    data class EndConversation(val conversation: VillagerConversation) : ConversationAction()
}
