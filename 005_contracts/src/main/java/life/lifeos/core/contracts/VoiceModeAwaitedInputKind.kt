package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A blocked voice run's awaited input. The wire value is open: a kind this build does
 * not recognize is kept as [Unknown], which carries only the raw wire token.
 */
@Serializable(with = VoiceModeAwaitedInputKindSerializer::class)
sealed interface VoiceModeAwaitedInputKind {
    val raw: String

    data object Clarify : VoiceModeAwaitedInputKind {
        override val raw = "clarify"
    }

    data object Approval : VoiceModeAwaitedInputKind {
        override val raw = "approval"
    }

    data object Credential : VoiceModeAwaitedInputKind {
        override val raw = "credential"
    }

    data object Secret : VoiceModeAwaitedInputKind {
        override val raw = "secret"
    }

    data object Screen : VoiceModeAwaitedInputKind {
        override val raw = "screen"
    }

    /**
     * of never builds Unknown for a listed token.
     */
    data class Unknown(override val raw: String) : VoiceModeAwaitedInputKind

    companion object {
        /**
         * A new kind must be listed here, or of returns Unknown for its token.
         */
        val known: List<VoiceModeAwaitedInputKind> =
            listOf(Clarify, Approval, Credential, Secret, Screen)

        /**
         * Exact, case-sensitive match on raw; anything else, including "Clarify", becomes Unknown
         * rather than failing.
         */
        fun of(raw: String): VoiceModeAwaitedInputKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
