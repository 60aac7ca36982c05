/*
 * Models transcript state as an open set: three known values plus Unknown, which keeps any other
 * raw string, so of() never rejects input.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceTranscriptStateSerializer::class)
sealed interface VoiceTranscriptState {
    val raw: String

    data object Pending : VoiceTranscriptState {
        override val raw: String = "pending"
    }

    data object Ready : VoiceTranscriptState {
        override val raw: String = "ready"
    }

    data object Failed : VoiceTranscriptState {
        override val raw: String = "failed"
    }

    data class Unknown(override val raw: String) : VoiceTranscriptState

    companion object {
        val known: List<VoiceTranscriptState> = listOf(
            Pending,
            Ready,
            Failed,
        )

        fun of(raw: String): VoiceTranscriptState {
            // This is a linear match on raw, so "archived" yields Unknown("archived") and the
            // original string survives.
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }
    }
}
