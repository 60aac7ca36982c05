/*
 * Models an open set of states: four fixed objects each carry a wire string, and any other string
 * is kept as Unknown, so decoding keeps the original value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FileContentStateSerializer::class)
public sealed interface FileContentState {
    public val raw: String

    public data object Preparing : FileContentState {
        override val raw: String = "preparing"
    }

    public data object Ready : FileContentState {
        override val raw: String = "ready"
    }

    public data object Failed : FileContentState {
        override val raw: String = "failed"
    }

    public data object Unavailable : FileContentState {
        override val raw: String = "unavailable"
    }

    public data class Unknown(override val raw: String) : FileContentState

    public companion object {
        public val known: List<FileContentState> = listOf(
            Preparing,
            Ready,
            Failed,
            Unavailable,
        )

        /**
         * Matches by exact, case-sensitive comparison against known; for example "ready" gives
         * Ready, while "Ready" gives Unknown("Ready").
         */
        public fun of(raw: String): FileContentState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
