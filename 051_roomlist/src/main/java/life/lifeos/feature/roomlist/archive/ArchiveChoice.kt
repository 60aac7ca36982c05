package life.lifeos.feature.roomlist.archive

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey

/** One button in the long-press archive sheet. */
internal class ArchiveChoice(
    val title: StringKey,
    val testId: String,
    val icon: IconName,
    val run: () -> Unit,
)
