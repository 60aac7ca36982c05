package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

/**
 * One entry in a suggestion menu.
 *
 * Consumers describe (a) what's on the row ([label], optional [icon]) and
 * (b) what should happen on pick ([perform]). [testId] identifies the row
 * in tests.
 */
@Immutable
class SuggestionItem(
    val label: String,
    val testId: String,
    val icon: IconName?,
    val perform: () -> Unit,
)
