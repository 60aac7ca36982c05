package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Causa por la que se emitió un aviso en tiempo real.
 *
 * @property raw representación en cable.
 */
@Serializable(with = RealtimeHintReasonSerializer::class)
public sealed interface RealtimeHintReason {
    /** Representación cruda en cable. */
    public val raw: String

    /**
     * Raw strings are matched exactly, case included, by of(). Changing one makes values already
     * written decode as Unknown.
     */
    public data object Message : RealtimeHintReason {
        override val raw: String = "message"
    }

    public data object Answer : RealtimeHintReason {
        override val raw: String = "answer"
    }

    public data object Error : RealtimeHintReason {
        override val raw: String = "error"
    }

    public data object Replaced : RealtimeHintReason {
        override val raw: String = "replaced"
    }

    /** Valor no reconocido por esta versión. */
    public data class Unknown(override val raw: String) : RealtimeHintReason

    /**
     * Every new variant must also be listed in known. Otherwise of() never returns it, and its raw
     * value decodes as Unknown.
     */
    public companion object {
        /** Valores conocidos (no incluye [Unknown]). */
        public val known: List<RealtimeHintReason> = listOf(Message, Answer, Error, Replaced)

        /** Resuelve un [raw] a su variante; valores no reconocidos quedan como [Unknown]. */
        public fun of(raw: String): RealtimeHintReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
