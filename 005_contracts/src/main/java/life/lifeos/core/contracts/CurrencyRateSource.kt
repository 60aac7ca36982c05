/*
 * Models where a rate came from as an open set: three fixed host strings plus an Unknown wrapper
 * for any other string, serialized through CurrencyRateSourceSerializer by raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = CurrencyRateSourceSerializer::class)
sealed interface CurrencyRateSource {
  val raw: String

  data object OpenErApiCom : CurrencyRateSource {
    override val raw = "open.er-api.com"
  }

  data object ApiCoingeckoCom : CurrencyRateSource {
    override val raw = "api.coingecko.com"
  }

  data object ApiFrankfurterApp : CurrencyRateSource {
    override val raw = "api.frankfurter.app"
  }

  data class Unknown(
    override val raw: String,
  ) : CurrencyRateSource

  companion object {
    /**
     * A new fixed source must also be listed here, or of() maps its raw string to Unknown.
     */
    val known: List<CurrencyRateSource> = listOf(
      OpenErApiCom,
      ApiCoingeckoCom,
      ApiFrankfurterApp,
    )

    /**
     * Exact string match; any unmatched input becomes Unknown, so this never throws.
     */
    fun of(raw: String): CurrencyRateSource = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
