package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Field token in a credential envelope. Known fields map to their own
 * objects; any other raw value is preserved as [Unknown].
 */
@Serializable(with = ExecutionCredentialFieldSerializer::class)
sealed interface ExecutionCredentialField {
    /**
     * Exact token text; Unknown keeps whatever raw value it was built with, unchanged.
     */
    val raw: String

    /** Username, account handle, or sign-in identifier. */
    data object Identifier : ExecutionCredentialField {
        override val raw: kotlin.String = "identifier"
    }

    /** Account password. */
    data object Password : ExecutionCredentialField {
        override val raw: kotlin.String = "password"
    }

    /** Authentication or confirmation code. */
    data object Code : ExecutionCredentialField {
        override val raw: kotlin.String = "code"
    }

    /** Generic payload field. */
    data object Payload : ExecutionCredentialField {
        override val raw: kotlin.String = "payload"
    }

    /** One-time password. */
    data object Otp : ExecutionCredentialField {
        override val raw: kotlin.String = "otp"
    }

    /** Generic secret string. */
    data object Secret : ExecutionCredentialField {
        override val raw: kotlin.String = "secret"
    }

    /** Any raw value outside the known set. */
    data class Unknown(override val raw: kotlin.String) : ExecutionCredentialField

    companion object {
        /**
         * A new known field must also be listed here, or of() returns Unknown for its raw value.
         */
        val known: List<ExecutionCredentialField> = listOf(
            Identifier,
            Password,
            Code,
            Payload,
            Otp,
            Secret,
        )

        /**
         * Matching is exact and case-sensitive, so "Password" becomes Unknown. Build fields
         * through of(), since Unknown("otp") never equals Otp.
         */
        fun of(raw: kotlin.String): ExecutionCredentialField = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
