package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Mode of travel. The wire value is a short lowercase string (`walk`, `drive`, `bicycle`)
 * rather than the Kotlin case name, so custom serialization lives in [GeoRouteModeSerializer].
 *
 * Open: any other wire value is kept as [Unknown] by [of].
 */
@Serializable(with = GeoRouteModeSerializer::class)
sealed interface GeoRouteMode {
    val raw: String

    data object Walk : GeoRouteMode { override val raw = "walk" }
    data object Drive : GeoRouteMode { override val raw = "drive" }
    data object Bicycle : GeoRouteMode { override val raw = "bicycle" }

    /** Wire value the current client doesn't know about. */
    data class Unknown(override val raw: String) : GeoRouteMode

    companion object {
        /**
         * A new mode object must be listed here, or of() decodes its wire value as Unknown.
         */
        val known: List<GeoRouteMode> = listOf(Walk, Drive, Bicycle)
        /**
         * Matching is exact and case-sensitive, so "WALK" becomes Unknown("WALK") rather than
         * Walk.
         */
        fun of(raw: String): GeoRouteMode = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
