/*
 * Names an enchantment by string id together with its integer level, as listed inside an
 * ItemDescriptor.
 */
package tj.horner.villagergpt.core.platform

data class EnchantmentDescriptor(
    val enchantmentId: String,
    val level: Int,
)
