/*
 * Models a search outcome as an open set of string codes: four fixed cases, plus Unknown, which
 * keeps any other code so it can be written back unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = NativeConversationSearchOutcomeSerializer::class)
sealed interface NativeConversationSearchOutcome {
    val raw: String
    data object Searched : NativeConversationSearchOutcome { override val raw = "searched" }
    data object TooLarge : NativeConversationSearchOutcome { override val raw = "too_large" }
    data object Unavailable : NativeConversationSearchOutcome { override val raw = "unavailable" }
    data object Changed : NativeConversationSearchOutcome { override val raw = "changed" }
    data class Unknown(override val raw: String) : NativeConversationSearchOutcome
    companion object {
        val known: List<NativeConversationSearchOutcome> = listOf(Searched, TooLarge, Unavailable, Changed)
        /**
         * Matching is exact and case-sensitive, so "SEARCHED" becomes Unknown("SEARCHED"), and new
         * codes never fail to parse.
         */
        fun of(raw: String): NativeConversationSearchOutcome = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
