package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Why a voice app action couldn't fully execute.
 *
 * Unrecognized string values are wrapped in [Unknown].
 */
@Serializable(VoiceAppActionReasonSerializer::class)
public sealed interface VoiceAppActionReason {
  /** Raw string value of this enum entry. */
  public val `raw`: String

  /**
   * Raw strings are the wire form the serializer writes. Renaming one changes what is sent and
   * read, and old values then decode as Unknown.
   */
  public data object AddressNotAllowed : VoiceAppActionReason {
    public override val `raw`: String = "address_not_allowed"
  }

  public data object NothingBack : VoiceAppActionReason {
    public override val `raw`: String = "nothing_back"
  }

  public data object NotFound : VoiceAppActionReason {
    public override val `raw`: String = "not_found"
  }

  public data object NotInApp : VoiceAppActionReason {
    public override val `raw`: String = "not_in_app"
  }

  public data object SourceUnavailable : VoiceAppActionReason {
    public override val `raw`: String = "source_unavailable"
  }

  public data object DeleteMessages : VoiceAppActionReason {
    public override val `raw`: String = "delete_messages"
  }

  public data object Members : VoiceAppActionReason {
    public override val `raw`: String = "members"
  }

  public data object ChatSettings : VoiceAppActionReason {
    public override val `raw`: String = "chat_settings"
  }

  public data object ForeignChat : VoiceAppActionReason {
    public override val `raw`: String = "foreign_chat"
  }

  /** String value that matches no known entry. */
  public data class Unknown(
    public override val `raw`: String,
  ) : VoiceAppActionReason

  /**
   * of compares raw strings exactly, so a change in case or spelling yields Unknown rather than an
   * error. A new entry must also be listed in known, or its own string decodes as Unknown and is
   * not equal to the object.
   */
  public companion object {
    /** Returns a list of known enum entries. */
    public val known: List<VoiceAppActionReason> = listOf(
      AddressNotAllowed,
      NothingBack,
      NotFound,
      NotInApp,
      SourceUnavailable,
      DeleteMessages,
      Members,
      ChatSettings,
      ForeignChat,
    )

    /** Converts a string value to `VoiceAppActionReason`. */
    public fun of(`raw`: String): VoiceAppActionReason = known.firstOrNull { it.`raw` == `raw` } ?:
        Unknown(`raw`)
  }
}
