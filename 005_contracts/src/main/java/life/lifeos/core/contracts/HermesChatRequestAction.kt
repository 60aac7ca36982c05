/*
 * Models chat actions as an open set of three fixed objects plus Unknown, each holding the raw
 * string that serialization uses.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = HermesChatRequestActionSerializer::class)
sealed interface HermesChatRequestAction {
    /**
     * of compares this exactly, so "setup" gives Setup while "Setup" gives Unknown.
     */
    val raw: String

    data object Setup : HermesChatRequestAction {
        override val raw: String = "setup"
    }

    data object Listing : HermesChatRequestAction {
        override val raw: String = "list"
    }

    data object Reconnect : HermesChatRequestAction {
        override val raw: String = "reconnect"
    }

    data class Unknown(
        override val raw: String,
    ) : HermesChatRequestAction

    companion object {
        /**
         * An action left out of this list never matches in of.
         */
        val known: List<HermesChatRequestAction> = listOf(Setup, Listing, Reconnect)

        // Values that match no known action are kept as Unknown instead of failing.
        fun of(raw: String): HermesChatRequestAction =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
