package life.lifeos.feature.tasks.board

import kotlinx.coroutines.CoroutineScope

// Coroutine body launched to open the new-task flow.
private class TasksPageOpenMainAction(
    private val launcher: NewTaskLauncher,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only the launcher is called; the given scope plays no part.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        launcher.open()
    }
}
