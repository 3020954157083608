/*
 * Tests the game-side parts that ModParts builds: the chat renderer, the action runner and the
 * item catalog. Each test builds core values such as ChatText, ConversationAction or an id string
 * and checks the game objects that come back. JUnit makes a new test instance for each test by
 * default, so every test gets its own ModParts and server.
 */
package tj.horner.villagergpt

import net.minecraft.ChatFormatting
import net.minecraft.network.chat.HoverEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import tj.horner.villagergpt.core.chat.ChatColor
import tj.horner.villagergpt.core.chat.ChatText
import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction
import tj.horner.villagergpt.core.platform.EnchantmentDescriptor
import tj.horner.villagergpt.core.platform.ItemDescriptor
import tj.horner.villagergpt.core.platform.ItemSearchResult
import tj.horner.villagergpt.core.platform.TradeOffer
import tj.horner.villagergpt.fabric.platform.FabricPlayerHandle
import tj.horner.villagergpt.fabric.platform.FabricVillagerHandle

class GameSideTest {
    private val mod = ModParts()
    /**
     * Level 3 Sharpness is used both for the rendered item and for the traded sword, so each of
     * those tests checks that the enchantment carries through.
     */
    private val sharpness = EnchantmentDescriptor("minecraft:sharpness", 3)

    @Test
    fun `renderer applies colours, italics and shows an item with its enchantments`() {
        // The assertions read the result as a root with one sibling per part: the styled greeting
        // at index 0 and the item at index 1.
        val rendered = mod.renderer.render(
            ChatText.text("Hi ").color(ChatColor.AQUA).italic().append(ChatText.item("minecraft:diamond_sword", listOf(sharpness)))
        )
        // The item renders as its display name rather than its id, so "Hi " plus "Diamond Sword"
        // gives "Hi Diamond Sword".
        assertEquals("Hi Diamond Sword", rendered.string)
        val greeting = rendered.siblings[0].style
        assertEquals(ChatFormatting.AQUA, greeting.color)
        assertTrue(greeting.italic)
        val shown = (rendered.siblings[1].style.hoverEvent as HoverEvent.ShowItem).item
        // The enchantment keys are turned back into id strings before comparing, so a single entry
        // of sharpness at level 3 is expected.
        assertEquals(mapOf("minecraft:sharpness" to 3), shown.enchantments.mapKeys { it.key.key.identifier.toString() })
    }

    @Test
    fun `action runner sets trades, focuses the villager and releases it with its own trades`() {
        val villager = spawnVillager("Alice")
        // Using the first offer once lets the check after release show that the restored trade
        // kept its count of "used 1/12".
        villager.notifyTrade(villager.offers[0])
        val player = RecordingPlayer("Steve")
        val sword = ItemDescriptor("minecraft:diamond_sword", 1, listOf(sharpness))
        // The single offer replaces all of the librarian's trades, so exactly one offer is left,
        // and it starts at "used 0/1".
        mod.runner.execute(ConversationAction.SetTrades(FabricVillagerHandle(villager), listOf(TradeOffer(listOf(ItemDescriptor("minecraft:emerald", 3)), sword))))
        assertEquals(1, villager.offers.size)
        assertEquals("3 Emerald -> 1 Diamond Sword {minecraft:sharpness 3} (used 0/1)", villager.offers[0].toString())

        mod.runner.execute(ConversationAction.FocusVillagerOnPlayer(FabricVillagerHandle(villager), FabricPlayerHandle(player)))
        assertTrue(villager.isNoAi)
        assertSame(player, villager.lookControl.lookTarget)

        // Release turns the AI back on and brings back the villager's own trades, with the use
        // recorded earlier still counted, while the trade set above is gone.
        mod.runner.execute(ConversationAction.ReleaseVillagerFocus(FabricVillagerHandle(villager)))
        assertFalse(villager.isNoAi)
        assertEquals(listOf("24 Paper -> 1 Emerald (used 1/12)", "9 Emerald -> 1 Bookshelf (used 0/12)"), villager.offers.map { it.toString() })
    }

    @Test
    fun `item catalog finds, checks and rejects ids`() {
        assertTrue(ItemSearchResult("minecraft:diamond_sword", "Diamond Sword") in mod.catalog.search("sword"))
        // With a limit of 2 the search returns exactly two matches, so "sword" must match at least
        // two items.
        assertEquals(2, mod.catalog.search("sword", limit = 2).size)
        assertTrue(mod.catalog.exists("minecraft:emerald"))
        assertFalse(mod.catalog.exists("minecraft:gold_coin"))
        // A string that is not shaped like an id gives false, and the test expects no exception.
        assertFalse(mod.catalog.exists("Not An Id!"))
        assertTrue(mod.catalog.enchantmentExists("minecraft:mending"))
        assertFalse(mod.catalog.enchantmentExists("minecraft:sharpness_plus"))
        // The display name comes from the game and can differ from the id, as "minecraft:map"
        // becomes "Empty Map".
        assertEquals("Empty Map", mod.catalog.displayNameOf("minecraft:map"))
    }
}
