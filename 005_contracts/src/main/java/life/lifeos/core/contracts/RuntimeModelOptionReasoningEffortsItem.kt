/*
 * Models a model option's reasoning effort as an open set of values. Eight known singletons each
 * carry a fixed wire string, and any other string becomes Unknown with its text kept. The
 * annotated serializer maps between these values and their strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeModelOptionReasoningEffortsItemSerializer::class)
public sealed interface RuntimeModelOptionReasoningEffortsItem {
  public val raw: String

  /**
   * The wire string is "none" rather than the object's name, so of("none") returns Absent.
   */
  public data object Absent : RuntimeModelOptionReasoningEffortsItem {
    override val raw: String = "none"
  }
  public data object Minimal : RuntimeModelOptionReasoningEffortsItem {
    override val raw: String = "minimal"
  }
  public data object Low : RuntimeModelOptionReasoningEffortsItem {
    override val raw: String = "low"
  }
  public data object Medium : RuntimeModelOptionReasoningEffortsItem {
    override val raw: String = "medium"
  }
  public data object High : RuntimeModelOptionReasoningEffortsItem {
    override val raw: String = "high"
  }
  public data object Xhigh : RuntimeModelOptionReasoningEffortsItem {
    override val raw: String = "xhigh"
  }
  public data object Max : RuntimeModelOptionReasoningEffortsItem {
    override val raw: String = "max"
  }
  public data object Ultra : RuntimeModelOptionReasoningEffortsItem {
    override val raw: String = "ultra"
  }
  /**
   * Data class, so two Unknown values with the same raw text compare equal.
   */
  public data class Unknown(
    override val raw: String,
  ) : RuntimeModelOptionReasoningEffortsItem

  public companion object {
    public val known: List<RuntimeModelOptionReasoningEffortsItem> = listOf(Absent, Minimal, Low, Medium, High, Xhigh, Max, Ultra)
    /**
     * Matching is exact and case-sensitive. For example, of("High") yields Unknown("High"), not
     * High. The raw strings are distinct, so at most one known value can match.
     */
    public fun of(raw: String): RuntimeModelOptionReasoningEffortsItem = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
