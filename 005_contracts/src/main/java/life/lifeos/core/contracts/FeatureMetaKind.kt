/*
 * Open set of feature kinds: known values are singletons, and any other raw string is kept as
 * Unknown instead of being rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FeatureMetaKindSerializer::class)
sealed interface FeatureMetaKind {
    val raw: String

    data object Capability : FeatureMetaKind { override val raw = "capability" }
    data object Flag : FeatureMetaKind { override val raw = "flag" }
    data class Unknown(override val raw: String) : FeatureMetaKind

    companion object {
        val known: List<FeatureMetaKind> = listOf(Capability, Flag)
        /**
         * Example: of("flag") returns Flag, while of("beta") returns Unknown("beta").
         */
        fun of(raw: String): FeatureMetaKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
