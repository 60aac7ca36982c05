/*
 * Open set of target-source values. Three known singletons each carry a fixed raw string, and any
 * other string is kept inside Unknown, so calling of and then reading raw always gives back the
 * original string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeUpdateGroupViewTargetSourceSerializer::class)
sealed interface RuntimeUpdateGroupViewTargetSource {
    val raw: String
    data object UpdateGroup : RuntimeUpdateGroupViewTargetSource {
        override val raw: String = "updateGroup"
    }
    data object General : RuntimeUpdateGroupViewTargetSource {
        override val raw: String = "general"
    }
    data object Stale : RuntimeUpdateGroupViewTargetSource {
        override val raw: String = "stale"
    }
    data class Unknown(override val raw: String) : RuntimeUpdateGroupViewTargetSource

    companion object {
        val known: List<RuntimeUpdateGroupViewTargetSource> = listOf(UpdateGroup, General, Stale)

        /**
         * Matching is exact and case-sensitive, so "Stale" becomes Unknown("Stale").
         */
        fun of(raw: String): RuntimeUpdateGroupViewTargetSource =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
