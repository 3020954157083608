/*
 * Queries items and enchantments by string id: existence checks, text search with a default limit
 * of 20, and display-name lookup.
 */
package tj.horner.villagergpt.core.platform

interface ItemCatalog {
    fun exists(itemId: String): Boolean
    fun search(query: String, limit: Int = 20): List<ItemSearchResult>
    fun enchantmentExists(enchantmentId: String): Boolean
    fun displayNameOf(itemId: String): String
}
