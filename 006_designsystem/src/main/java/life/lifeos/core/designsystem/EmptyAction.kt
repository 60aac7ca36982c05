package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

/** One resolution action surfaced on the zero-data [EmptyState]. [icon] is optional;
 *  when present it leads the button, when absent the button stays text-only. [phoneWide]
 *  makes the button span the content column on a one-column screen. [testId] anchors
 *  the button for tests rather than its (localizable) visible text. */
class EmptyAction(
    val title: String,
    val onClick: () -> Unit,
    val icon: IconName? = null,
    val phoneWide: Boolean = false,
    val testId: String? = null,
    val kind: ButtonKind = ButtonKind.Primary,
)
