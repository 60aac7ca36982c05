/*
 * Serializable record pairing an amount and base currency with a rate, its date, a source and a
 * target value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class CurrencyQuote(
  val amount: Double,
  val base: String,
  val rate: Double,
  val rateDate: String,
  val source: CurrencyRateSource,
  val target: String,
  val value: Double,
)
