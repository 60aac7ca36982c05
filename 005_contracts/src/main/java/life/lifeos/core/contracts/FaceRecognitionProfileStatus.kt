package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** The status of a [FaceRecognitionProfile]. */
@Serializable(with = FaceRecognitionProfileStatusSerializer::class)
public sealed interface FaceRecognitionProfileStatus {

  /** The wire value. */
  public val raw: String

  public data object Pending : FaceRecognitionProfileStatus {

    /**
     * Matched exactly, case included, by [of]; changing it turns stored values into [Unknown].
     */
    override val raw: String = "pending"
  }

  public data object Granted : FaceRecognitionProfileStatus {

    override val raw: String = "granted"
  }

  /**
   * A value this client did not recognise. It is carried through on the wire unchanged so a newer client
   * does not lose data when an older one reads it.
   */
  public data class Unknown(override val raw: String) : FaceRecognitionProfileStatus

  /**
   * A new status must also go into [known], or [of] returns it as [Unknown]. Raw values must be
   * distinct, since [of] takes the first match.
   */
  public companion object {

    /** Every value this client understands, in declaration order. */
    public val known: List<FaceRecognitionProfileStatus> =
      listOf(Pending, Granted)

    /** The [FaceRecognitionProfileStatus] for [raw], or [Unknown] if this client did not recognise it. */
    public fun of(raw: String): FaceRecognitionProfileStatus =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
