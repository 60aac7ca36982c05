package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

/**
 * The data source of the block below a place card: a title and an address are facts,
 * so the answer carries where they came from.
 */
@Immutable
data class GeoAttribution(
  val text: String,
  val url: String?,
  /** How the pin is displayed; [ANY_MAP] marks one that may show on any map. */
  val display: String,
) {
  /** True when [display] is [ANY_MAP]. */
  val onOurMap: Boolean get() = display == ANY_MAP

  /**
   * Compared exactly, so any other case or spelling leaves onOurMap false.
   */
  private companion object {
    const val ANY_MAP = "any_map"
  }
}
