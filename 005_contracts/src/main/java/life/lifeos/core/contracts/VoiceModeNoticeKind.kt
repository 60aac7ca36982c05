/*
 * Models voice-mode notice kinds as an open set, so a kind string other than the two known ones
 * still yields a value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceModeNoticeKindSerializer::class)
sealed interface VoiceModeNoticeKind {
    val raw: String

    data object LimitSoon : VoiceModeNoticeKind {
        override val raw: String = "limit_soon"
    }

    data object ProviderSwitched : VoiceModeNoticeKind {
        override val raw: String = "provider_switched"
    }

    data class Unknown(override val raw: String) : VoiceModeNoticeKind

    companion object {
        val known: List<VoiceModeNoticeKind> =
            listOf(LimitSoon, ProviderSwitched)

        /**
         * The lookup over known is exact, so any other string, such as "limit_later", becomes
         * Unknown with its raw text kept.
         */
        fun of(raw: String): VoiceModeNoticeKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
