package life.lifeos.feature.roomlist.archive

import life.lifeos.core.designsystem.icons.IconName

/** One button in the long-press archive sheet. */
private class ArchiveChoice(
    val title: String,
    val testId: String,
    val icon: IconName,
    val run: () -> Unit,
)
