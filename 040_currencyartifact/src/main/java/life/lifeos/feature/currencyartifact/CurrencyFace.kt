package life.lifeos.feature.currencyartifact

/** Display texts for a currency artifact card. */
internal data class CurrencyFace(
    val title: String,
    val caption: String,
    val region: String,
    val pairs: List<CurrencyPairFace>,
    val sharedSource: Boolean,
)
