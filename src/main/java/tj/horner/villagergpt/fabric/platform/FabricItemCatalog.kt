package tj.horner.villagergpt.fabric.platform

import net.minecraft.core.RegistryAccess
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import tj.horner.villagergpt.core.platform.EnchantmentDescriptor
import tj.horner.villagergpt.core.platform.ItemCatalog
import tj.horner.villagergpt.core.platform.ItemSearchResult

/** Minecraft data queries, backed by live registries and stack APIs. */
class FabricItemCatalog(private val registryAccess: () -> RegistryAccess) : ItemCatalog {
    override fun displayNameOf(itemId: String): String = itemStackOf(itemId, 1).hoverName.string

    override fun exists(itemId: String): Boolean {
        // An id that cannot be parsed counts as absent rather than throwing.
        val identifier = Identifier.tryParse(itemId) ?: return false
        return BuiltInRegistries.ITEM.containsKey(identifier)
    }

    override fun search(query: String, limit: Int): List<ItemSearchResult> {
        val q = query.lowercase()
        // Only the path is matched, so "dia" finds "minecraft:diamond" but the namespace is never
        // searched. Results follow registry order.
        return BuiltInRegistries.ITEM.keySet().asSequence()
            .filter { it.path.contains(q) }
            .take(limit)
            .map { ItemSearchResult(it.toString(), displayNameOf(it.toString())) }
            .toList()
    }

    override fun enchantmentExists(enchantmentId: String): Boolean {
        val identifier = Identifier.tryParse(enchantmentId) ?: return false
        // Enchantments come from the world's registry access rather than the built-in item
        // registry.
        return registryAccess().lookupOrThrow(Registries.ENCHANTMENT).containsKey(identifier)
    }
}

/**
 * Helpers to resolve registry [Item]s and [ItemStack]s from item ids, and to apply enchantments.
 *
 * Enchantments are a data-driven registry, so they are looked up through a [RegistryAccess]
 * in [applyEnchantments] rather than when the stack is created.
 */

/** Resolve a registry [Item] from an item id like `minecraft:diamond_sword`. */
fun itemOf(itemId: String): Item {
    // tryParse returns null for a malformed id, so both a bad id and an unknown item end as
    // IllegalArgumentException.
    val id = Identifier.tryParse(itemId)
        ?: throw IllegalArgumentException("Not a valid item ID: $itemId")
    return BuiltInRegistries.ITEM.getOptional(id)
        .orElseThrow { IllegalArgumentException("Unknown item: $itemId") }
}

/**
 * Create an unenchanted [ItemStack] of [quantity] for an item id.
 *
 * Enchantments are applied separately, after construction, with access to the server
 * [RegistryAccess]; see [applyEnchantments].
 */
fun itemStackOf(itemId: String, quantity: Int): ItemStack =
    ItemStack(itemOf(itemId), quantity)

/**
 * Resolve the core [EnchantmentDescriptor]s against the enchantment registry and enchant this stack with them.
 * The server [RegistryAccess] is needed to look up the data-driven enchantment registry entries.
 */
fun ItemStack.applyEnchantments(
    enchantments: List<EnchantmentDescriptor>,
    registryAccess: RegistryAccess,
) {
    // An empty list returns before the enchantment registry is looked up, so unenchanted stacks
    // never need that registry.
    if (enchantments.isEmpty()) return
    val enchantmentRegistry = registryAccess.lookupOrThrow(Registries.ENCHANTMENT)
    for (descriptor in enchantments) {
        // Unlike itemOf, a malformed enchantment id throws from parse itself, before the
        // unknown-enchantment check below.
        val id = Identifier.parse(descriptor.enchantmentId)
        val holder = enchantmentRegistry.get(id)
            .orElseThrow { IllegalArgumentException("Unknown enchantment: ${descriptor.enchantmentId}") }
        // Descriptors are applied one by one in list order, each with its level as given.
        enchant(holder, descriptor.level)
    }
}
