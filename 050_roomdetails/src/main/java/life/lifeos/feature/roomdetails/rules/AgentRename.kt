package life.lifeos.feature.roomdetails.rules

import androidx.compose.runtime.internal.StabilityInferred
import life.lifeos.core.format.Utf16Limit

/**
 * Room-details rules for renaming a room agent, measured with [Utf16Limit].
 */
@StabilityInferred(parameters = 1)
object AgentRename {
  /** Display-name ceiling, in UTF-16 chars. */
  const val LIMIT = 120

  /**
   * Clip [name] to the rename budget via `Utf16Limit.clamp`.
   */
  fun clipped(name: String): String = Utf16Limit.clamp(name, LIMIT)

  /**
   * The rename to submit. A trimmed empty name, an over-budget name, or an
   * unchanged name yields no rename; everything else yields the trimmed new
   * name.
   */
  fun accepted(name: String, current: String): String? {
    val trimmed = name.trim()
    // Length and sameness are checked on the trimmed text, so padding never counts toward LIMIT,
    // and " Bob " against current "Bob" yields null.
    return if (trimmed.isNotEmpty() && Utf16Limit.fits(trimmed, LIMIT) && trimmed != current) trimmed else null
  }
}
