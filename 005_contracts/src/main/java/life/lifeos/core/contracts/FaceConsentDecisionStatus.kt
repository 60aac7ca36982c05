package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FaceConsentDecisionStatusSerializer::class)
public sealed interface FaceConsentDecisionStatus {
  public val raw: String
  /** Wire value "granted". */
  public data object Granted : FaceConsentDecisionStatus {
    override val raw: String = "granted"
  }
  /** Wire value "declined". */
  public data object Declined : FaceConsentDecisionStatus {
    override val raw: String = "declined"
  }
  /** Any wire value not among the known cases, kept as received. */
  public data class Unknown(override val raw: String) : FaceConsentDecisionStatus

  public companion object {
    /**
     * New cases must be listed here or of() maps them to Unknown.
     */
    public val known: List<FaceConsentDecisionStatus> = listOf(Granted, Declined)
    /**
     * Case-sensitive exact match; any other value becomes Unknown instead of failing.
     */
    public fun of(raw: String): FaceConsentDecisionStatus = known.find { it.raw == raw } ?: Unknown(raw)
  }
}
