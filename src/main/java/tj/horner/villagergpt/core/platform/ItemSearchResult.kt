/*
 * One search hit from ItemCatalog, pairing an item id with its display name.
 */
package tj.horner.villagergpt.core.platform

data class ItemSearchResult(
    val itemId: String,
    val displayName: String,
)
