/*
 * Models taxi providers as known singletons plus an Unknown wrapper, so any raw string round-trips
 * through of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum for taxi provider; unrecognized values become [Unknown].
 */
@Serializable(with = GeoTaxiProviderSerializer::class)
sealed interface GeoTaxiProvider {
    val raw: String

    data object YandexGo : GeoTaxiProvider {
        override val raw = "yandex-go"
    }

    data object Uber : GeoTaxiProvider {
        override val raw = "uber"
    }

    data class Unknown(override val raw: String) : GeoTaxiProvider

    companion object {
        val known: List<GeoTaxiProvider> = listOf(YandexGo, Uber)
        /**
         * Matches exact, case-sensitive raw text against known; e.g. "uber" yields Uber, but
         * "Uber" yields Unknown("Uber").
         */
        fun of(raw: String): GeoTaxiProvider =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
