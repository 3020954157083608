/*
 * Describes an item stack by id and quantity; its enchantment list defaults to empty when omitted.
 */
package tj.horner.villagergpt.core.platform

data class ItemDescriptor(
    val itemId: String,
    val quantity: Int,
    val enchantments: List<EnchantmentDescriptor> = emptyList(),
)
