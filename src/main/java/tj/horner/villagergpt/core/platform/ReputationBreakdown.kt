/*
 * Holds five integer reputation components: major and minor positive, minor and major negative,
 * and trading.
 */
package tj.horner.villagergpt.core.platform

data class ReputationBreakdown(
    val majorPositive: Int,
    val minorPositive: Int,
    val minorNegative: Int,
    val majorNegative: Int,
    val trading: Int,
)
