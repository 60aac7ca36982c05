/*
 * Display texts for one entry of CurrencyFace.pairs; amount may be absent.
 */
package life.lifeos.feature.currencyartifact

internal data class CurrencyPairFace(
    val rate: String,
    val amount: String?,
    val source: String,
)
