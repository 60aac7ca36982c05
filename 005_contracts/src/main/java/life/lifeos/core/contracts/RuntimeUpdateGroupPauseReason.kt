package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Reason an update group is paused. Open-enum-shaped: wire values that are not
 * in [known] are kept as [Unknown].
 *
 * The wire value is accessed via [raw].
 */
@Serializable(with = RuntimeUpdateGroupPauseReasonSerializer::class)
public sealed interface RuntimeUpdateGroupPauseReason {
  public val raw: String

  public data object Operator : RuntimeUpdateGroupPauseReason {
    override val raw: String = "operator"
  }

  public data object FailureBudget : RuntimeUpdateGroupPauseReason {
    override val raw: String = "failure_budget"
  }

  /**
   * Build through of(), since Unknown("operator") is not equal to Operator.
   */
  public data class Unknown(override val raw: String) : RuntimeUpdateGroupPauseReason

  public companion object {
    /**
     * A new reason must be listed here, or of() decodes it as Unknown.
     */
    public val known: List<RuntimeUpdateGroupPauseReason> = listOf(
      Operator,
      FailureBudget,
    )

    /**
     * Exact, case-sensitive match: "Operator" yields Unknown("Operator"), keeping raw so it
     * re-encodes unchanged.
     */
    public fun of(raw: String): RuntimeUpdateGroupPauseReason = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

  }
}
