package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum carrying the `silent`.
 *
 * Serialises to its raw string; a value outside [known] is kept as
 * Unknown(raw) instead of being rejected.
 */
@Serializable(with = PushDecryptedPayloadSilentSerializer::class)
sealed interface PushDecryptedPayloadSilent {
    val raw: String

    /**
     * Values are the strings "0" and "1"; "true" or "false" decodes as Unknown.
     */
    data object V0 : PushDecryptedPayloadSilent { override val raw: String = "0" }

    data object V1 : PushDecryptedPayloadSilent { override val raw: String = "1" }

    data class Unknown(override val raw: String) : PushDecryptedPayloadSilent

    companion object {
        val known: List<PushDecryptedPayloadSilent> = listOf(V0, V1)
        /**
         * Exact match only, so "01" or " 1" becomes Unknown rather than V1.
         */
        fun of(raw: String): PushDecryptedPayloadSilent = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
