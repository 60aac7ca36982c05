package life.lifeos.feature.tasks.board

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/** The board's empty state when a search finds nothing. */
internal val tasksEmptyStateLambda: @Composable () -> Unit = {
    EmptyState(
        icon = IconName.SEARCH,
        title = text(StringKeys.nativeTasksSearchNothing),
        testId = "tasks-empty",
        message = text(StringKeys.nativeTasksSearchHint),
    )
}
