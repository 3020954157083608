/*
 * A trade offer: a list of cost items given in exchange for a single result item.
 */
package tj.horner.villagergpt.core.platform

data class TradeOffer(
    val costs: List<ItemDescriptor>,
    val result: ItemDescriptor,
)
