package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum carrying the `chat`.
 *
 * Serialises to its raw string; a value outside [known] is kept as
 * Unknown(raw) instead of being rejected.
 */
@Serializable(with = PushDecryptedPayloadChatSerializer::class)
sealed interface PushDecryptedPayloadChat {
    val raw: String

    data object Direct : PushDecryptedPayloadChat { override val raw: String = "direct" }

    data object Group : PushDecryptedPayloadChat { override val raw: String = "group" }

    data class Unknown(override val raw: String) : PushDecryptedPayloadChat

    companion object {
        /**
         * A new chat kind must be listed here, or `of` keeps returning Unknown for it.
         */
        val known: List<PushDecryptedPayloadChat> = listOf(Direct, Group)
        /**
         * Exact match only: "Direct" or " group" decodes as Unknown, and its raw string is kept.
         */
        fun of(raw: String): PushDecryptedPayloadChat = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
