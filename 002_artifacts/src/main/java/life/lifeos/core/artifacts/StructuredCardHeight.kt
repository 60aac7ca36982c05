package life.lifeos.core.artifacts

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Card heights for structured artifacts by type.
 */
internal object StructuredCardHeight {
  // Height used for types without a known entry.
  val fallback: Dp = 160.dp

  // Known card heights per artifact type.
  private val byType: Map<String, Dp> =
    mapOf(
      "weather" to 233.dp,
      "currency" to 99.dp,
      "chart" to 272.dp,
      "task" to 191.dp,
      "connector" to 228.dp,
      "calendar-event" to 236.dp,
      "calendar-day" to 392.dp,
      "agent-draft" to 208.dp,
      "secret-request" to 72.dp,
    )

  /**
   * Lookup matches the type string exactly; any other string, including different casing, gets
   * fallback.
   */
  fun of(type: String): Dp = byType[type] ?: fallback
}
