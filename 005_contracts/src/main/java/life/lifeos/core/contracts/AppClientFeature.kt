/*
 * Models client features as an open enum: three known wire strings map to singleton objects, and
 * of keeps any other string in Unknown instead of failing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = AppClientFeatureSerializer::class)
sealed interface AppClientFeature {
    val raw: String

    data object Navigate : AppClientFeature { override val raw = "navigate" }
    data object Pick : AppClientFeature { override val raw = "pick" }
    data object Glasses : AppClientFeature { override val raw = "glasses" }
    data class Unknown(override val raw: String) : AppClientFeature

    companion object {
        val known: List<AppClientFeature> = listOf(Navigate, Pick, Glasses)
        /**
         * Matching is exact and case-sensitive, so "Pick" yields Unknown("Pick").
         */
        fun of(raw: String): AppClientFeature = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
