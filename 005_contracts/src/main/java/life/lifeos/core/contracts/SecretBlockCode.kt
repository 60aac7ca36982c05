/*
 * Models a secret block reason as an open set: two named codes plus Unknown, which keeps any other
 * string as its raw value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = SecretBlockCodeSerializer::class)
sealed interface SecretBlockCode {
    val raw: String

    data object OwnerApprovalRequired : SecretBlockCode {
        override val raw: String = "owner_approval_required"
    }

    data object SecretLabelUnavailable : SecretBlockCode {
        override val raw: String = "secret_label_unavailable"
    }

    data class Unknown(override val raw: String) : SecretBlockCode

    companion object {
        /**
         * A new named code must be listed here too, or of returns Unknown for its string.
         */
        val known: List<SecretBlockCode> = listOf(
            OwnerApprovalRequired,
            SecretLabelUnavailable,
        )

        /**
         * Compares raw with each known code in list order; for example "foo" gives Unknown("foo"),
         * so no input fails.
         */
        fun of(raw: String): SecretBlockCode = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
