package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** What a face profile is of. Open, so a new kind of thing keeps working while the app catches up. */
@Serializable(with = FaceRecognitionSubjectSerializer::class)
public sealed interface FaceRecognitionSubject {

  /** The wire value. */
  public val raw: String

  public data object Contact : FaceRecognitionSubject {

    override val raw: String = "contact"
  }

  /**
   * Called Oneself in code but "self" on the wire; keep the raw value.
   */
  public data object Oneself : FaceRecognitionSubject {

    override val raw: String = "self"
  }

  public data object Guest : FaceRecognitionSubject {

    override val raw: String = "guest"
  }

  /**
   * A value this client did not recognise. It is carried through on the wire unchanged so a newer client
   * does not lose data when an older one reads it.
   */
  public data class Unknown(override val raw: String) : FaceRecognitionSubject

  /**
   * Every object must appear in [known] with a distinct raw value. [of] searches it in order and
   * returns the first match, so a missing object comes back as [Unknown].
   */
  public companion object {

    /** Every value this client understands. */
    public val known: List<FaceRecognitionSubject> =
      listOf(Contact, Guest, Oneself)

    /** The [FaceRecognitionSubject] for [raw], or [Unknown] if this client did not recognise it. */
    public fun of(raw: String): FaceRecognitionSubject = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
