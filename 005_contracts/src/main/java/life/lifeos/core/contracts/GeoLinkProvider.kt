package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum carrying the `provider` keyword on [GeoLink].
 * Values:
 *  - [Yandex] — `yandex`
 *  - [V2gis]  — `2gis`
 *  - [Google] — `google`
 *  - [Apple]  — `apple`
 * Any other raw value is kept as [Unknown].
 */
@Serializable(with = GeoLinkProviderSerializer::class)
sealed interface GeoLinkProvider {
    val raw: String
    data object Yandex : GeoLinkProvider { override val raw: String = "yandex" }
    data object V2gis : GeoLinkProvider { override val raw: String = "2gis" }
    data object Google : GeoLinkProvider { override val raw: String = "google" }
    data object Apple : GeoLinkProvider { override val raw: String = "apple" }
    data class Unknown(override val raw: String) : GeoLinkProvider

    companion object {
        /**
         * Any new provider object must also be listed here, otherwise [of] decodes its keyword as
         * [Unknown].
         */
        val known: List<GeoLinkProvider> = listOf(Yandex, V2gis, Google, Apple)
        /**
         * Matching is exact and case-sensitive, so "Google" or " google" becomes Unknown.
         */
        fun of(raw: String): GeoLinkProvider =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
