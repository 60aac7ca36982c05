/*
 * Models a secret request's lifecycle state as an open set: four known states plus Unknown for any
 * other string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = SecretRequestStateSerializer::class)
sealed interface SecretRequestState {
    /**
     * The serialized string; each known state's value must be unique for lookup.
     */
    val raw: String
    data object Pending : SecretRequestState {
        override val raw = "pending"
    }

    data object Filled : SecretRequestState {
        override val raw = "filled"
    }

    data object Expired : SecretRequestState {
        override val raw = "expired"
    }

    data object Revoked : SecretRequestState {
        override val raw = "revoked"
    }

    /**
     * Keeps unlisted states, so a new state reads without breaking older clients.
     */
    data class Unknown(override val raw: String) : SecretRequestState

    companion object {
        val known: List<SecretRequestState> = listOf(
            Pending,
            Filled,
            Expired,
            Revoked,
        )

        /**
         * Matches exactly and case-sensitively, e.g. "filled" gives Filled and "Pending" gives
         * Unknown("Pending").
         */
        fun of(raw: String): SecretRequestState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
