package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum carrying the `failure.code`.
 *
 * Serialises to its raw `code` string, which is why this is an open-enum
 * wrapper (PushDecryptFailureSerializer /
 * PushDecryptFailure.Unknown(raw)); a code outside [known] is kept as
 * Unknown(raw) instead of being rejected.
 */
@Serializable(with = PushDecryptFailureSerializer::class)
sealed interface PushDecryptFailure {
    val raw: String

    data object PushDecryptKeyMissing : PushDecryptFailure { override val raw: String = "push_decrypt_key_missing" }

    data object PushDecryptAuthFailed : PushDecryptFailure { override val raw: String = "push_decrypt_auth_failed" }

    data object PushDecryptPayloadInvalid : PushDecryptFailure { override val raw: String = "push_decrypt_payload_invalid" }

    data class Unknown(override val raw: String) : PushDecryptFailure

    companion object {
        /**
         * A new case must be listed here as well, or `of` decodes its code as Unknown.
         */
        val known: List<PushDecryptFailure> = listOf(PushDecryptKeyMissing, PushDecryptAuthFailed, PushDecryptPayloadInvalid)
        /**
         * Matching is exact and case-sensitive, so "Push_decrypt_auth_failed" becomes Unknown.
         * Build values through this: Unknown("push_decrypt_auth_failed") never equals
         * PushDecryptAuthFailed.
         */
        fun of(raw: String): PushDecryptFailure = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
