package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

/**
 * One entry in an action bar row. The displayed label comes from [title];
 * [testId] is the stable identifier used by UI tests.
 *
 * `onClick` fires on item tap. [icon] is `null` for text-only items.
 */
@Immutable
data class ActionBarItem(
  val title: String,
  val testId: String,
  val onClick: () -> Unit,
  val icon: IconName?,
) {
  /**
   * This passes a null icon, so callers that give no icon get a text-only item.
   */
  constructor(title: String, testId: String, onClick: () -> Unit) : this(title, testId, onClick, null)
}
