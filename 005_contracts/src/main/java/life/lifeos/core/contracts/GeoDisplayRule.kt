/*
 * Represents an attribution display rule as three fixed singletons plus an open Unknown case, each
 * carrying its raw string form.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Display rule for an attribution; unrecognised values are kept as [Unknown]. */
@Serializable(with = GeoDisplayRuleSerializer::class)
public sealed interface GeoDisplayRule {
    public val raw: String

    public data object AnyMap : GeoDisplayRule { override val raw: String = "any_map" }
    public data object ProviderMap : GeoDisplayRule { override val raw: String = "provider_map" }
    public data object NoMap : GeoDisplayRule { override val raw: String = "no_map" }
    /**
     * Holds any raw string that matches no known rule, so the original value is kept.
     */
    public data class Unknown(override val raw: String) : GeoDisplayRule

    public companion object {
        public val known: List<GeoDisplayRule> = listOf(AnyMap, ProviderMap, NoMap)
        /**
         * Returns the known singleton whose raw matches exactly, otherwise wraps the string, so
         * "no_map" gives NoMap and "No_Map" gives Unknown("No_Map").
         */
        public fun of(raw: String): GeoDisplayRule = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
