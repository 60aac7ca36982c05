package life.lifeos.core.shell.session

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import life.lifeos.core.observability.Logger

/**
 * The two dispatcher-bound supervised scopes the app's fire-and-forget work runs on —
 * `main` and `background` — plus the uncaught-exception handler both carry, which logs
 * any failure.
 */
class ShellScopes(
    logger: Logger,
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    backgroundDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    /**
     * Receives only uncaught failures from launch; async keeps its exception in the Deferred.
     */
    private val failures =
        CoroutineExceptionHandler { _, problem ->
            logger.error("shell_task_failed", problem)
        }

    /**
     * SupervisorJob keeps one failing task from cancelling the scope or its sibling tasks.
     */
    val main: CoroutineScope = CoroutineScope(SupervisorJob() + mainDispatcher + failures)

    val background: CoroutineScope = CoroutineScope(SupervisorJob() + backgroundDispatcher + failures)
}
