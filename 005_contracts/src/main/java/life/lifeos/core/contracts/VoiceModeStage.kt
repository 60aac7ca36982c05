package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The current voice-mode phase.
 * Open contract: a raw value outside [known] arrives as [Unknown]
 * rather than failing to decode.
 */
@Serializable(with = VoiceModeStageSerializer::class)
sealed interface VoiceModeStage {
  val raw: String

  data object Connecting : VoiceModeStage { override val raw = "connecting" }
  data object Listening : VoiceModeStage { override val raw = "listening" }
  data object Thinking : VoiceModeStage { override val raw = "thinking" }
  data object Working : VoiceModeStage { override val raw = "working" }
  data object Speaking : VoiceModeStage { override val raw = "speaking" }
  data object AwaitingInput : VoiceModeStage { override val raw = "awaiting_input" }
  data object Paused : VoiceModeStage { override val raw = "paused" }

  /** A stage unknown to this client, keeping its raw value. */
  data class Unknown(override val raw: String) : VoiceModeStage

  companion object {
    /**
     * A new stage object must also be listed here, or its raw value decodes as Unknown.
     */
    val known: List<VoiceModeStage> = listOf(
      Connecting, Listening, Thinking, Working, Speaking, AwaitingInput, Paused,
    )

    /**
     * Matching is exact and case-sensitive, so "Listening" yields Unknown("Listening"), which
     * encodes back to the same string.
     */
    fun of(raw: String): VoiceModeStage = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

  }
}
