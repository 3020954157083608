package tj.horner.villagergpt.fabric.platform

import net.minecraft.core.RegistryAccess
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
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
