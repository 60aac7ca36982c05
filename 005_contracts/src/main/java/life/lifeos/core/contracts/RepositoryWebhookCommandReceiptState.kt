/*
 * Receipt states form an open set: known raw strings map to singleton objects, and any other
 * string is kept in Unknown with its raw value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryWebhookCommandReceiptStateSerializer::class)
sealed interface RepositoryWebhookCommandReceiptState {
    val raw: String

    data object Applied : RepositoryWebhookCommandReceiptState {
        override val raw: String = "applied"

        override fun toString(): String = "Applied"
    }
    data object Rejected : RepositoryWebhookCommandReceiptState {
        override val raw: String = "rejected"

        override fun toString(): String = "Rejected"
    }
    // Keeps a raw value that matches none of the known states.
    data class Unknown(override val raw: String) : RepositoryWebhookCommandReceiptState

    companion object {
        /**
         * A new state object must also be listed here, or of() will decode its raw string as
         * Unknown.
         */
        val known: List<RepositoryWebhookCommandReceiptState> = listOf(
            Applied,
            Rejected,
        )

        /**
         * Linear, case-sensitive match: "applied" gives Applied, while "pending" gives
         * Unknown("pending").
         */
        fun of(raw: String): RepositoryWebhookCommandReceiptState =
            known.find { it.raw == raw } ?: Unknown(raw)

    }
}
