package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Outcome status of a voice app action.
 *
 * Unrecognized string values are wrapped in [Unknown].
 */
@Serializable(VoiceAppActionStatusSerializer::class)
public sealed interface VoiceAppActionStatus {
  /** Raw string value of this enum entry. */
  public val `raw`: String

  /**
   * Changing a raw string stops previously stored or sent values from matching, and they then
   * decode as Unknown.
   */
  public data object Opened : VoiceAppActionStatus {
    public override val `raw`: String = "opened"
  }

  public data object Refused : VoiceAppActionStatus {
    public override val `raw`: String = "refused"
  }

  public data object Failed : VoiceAppActionStatus {
    public override val `raw`: String = "failed"
  }

  public data object Declined : VoiceAppActionStatus {
    public override val `raw`: String = "declined"
  }

  /** String value that matches no known entry. */
  public data class Unknown(
    public override val `raw`: String,
  ) : VoiceAppActionStatus

  /**
   * Lookup is an exact, case-sensitive match over known. An empty or unlisted string becomes
   * Unknown holding that string, so it serializes back unchanged.
   */
  public companion object {
    /** Returns a list of known enum entries. */
    public val known: List<VoiceAppActionStatus> = listOf(
      Opened,
      Refused,
      Failed,
      Declined,
    )

    /** Converts a string value to `VoiceAppActionStatus`. */
    public fun of(`raw`: String): VoiceAppActionStatus = known.firstOrNull { it.`raw` == `raw` } ?:
        Unknown(`raw`)
  }
}
