/*
 * Models an open set of action codes: two known values plus an Unknown case that keeps any other
 * wire string, so every input string maps to some case.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FileOwnershipConsequencesActionSerializer::class)
sealed interface FileOwnershipConsequencesAction {
    /** Wire value, preserved even for [Unknown]. */
    val raw: String

    data object TransferOwnership : FileOwnershipConsequencesAction {
        override val raw = "transfer_ownership"
    }

    data object AcceptOwnership : FileOwnershipConsequencesAction {
        override val raw = "accept_ownership"
    }

    data class Unknown(override val raw: String) : FileOwnershipConsequencesAction

    companion object {
        /**
         * A new data object must also be listed here, or of() returns Unknown for its string.
         */
        val known: List<FileOwnershipConsequencesAction> = listOf(TransferOwnership, AcceptOwnership)
        /**
         * Linear match: "accept_ownership" gives AcceptOwnership, while "revoke" gives
         * Unknown("revoke"), whose raw writes back unchanged.
         */
        fun of(raw: String): FileOwnershipConsequencesAction =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
