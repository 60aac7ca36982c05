/*
 * Hands CurrencyRateSource.of (string to source) and raw (source to string) to OpenEnumSerializer.
 */
package life.lifeos.core.contracts

internal object CurrencyRateSourceSerializer :
  OpenEnumSerializer<CurrencyRateSource>(
    "CurrencyRateSource",
    { CurrencyRateSource.of(it) },
    { it.raw },
  )
